package com.symerex.client.rest;

/**
 * Wrapper class for resources that would typically be included in an android
 * project structure.
 */
public final class R {
	private R() {
	}

	/**
	 * Wrapper class for string resources.
	 * 
	 */
	public static final class string {
		/**
		 * The string notification text for object browser
		 */
		public static final int objectbox_objectBrowserNotificationText = 2131887000;

		/**
		 * The string notification title for object browser
		 */
		public static final int objectbox_objectBrowserNotificationTitle = 2131887001;

		private string() {
		}
	}

	/**
	 * Wrapper class for drawable resources.
	 * 
	 */
	public static final class drawable {

		/**
		 * The notification for object browser
		 */
		public static final int objectbox_notification = 2131231217;

		/**
		 * The stop notification for object browser
		 */
		public static final int objectbox_stop = 2131231218;

		private drawable() {
		}
	}

}
