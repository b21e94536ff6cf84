/*
 * Decides whether a location check passes and reports the answer through a LocationCallback.
 * checkLocation succeeds at once on TV devices or when a location detection override is set.
 * Otherwise it wraps the caller's callback, picks a coarse provider and calls requestLocation,
 * which chains lastKnownLocation into resolveLocation and hands the result to LocationResultAction
 * on the main thread. The helper actions and functions each receive this checker and work through
 * its public fields, such as callback, mode, provider, skipLastKnown, dialog and the
 * subscriptions. clearSubscriptions and stopLocationUpdates tear a request down, and
 * showLocationError shows a retry dialog for a failed status.
 */
package com.symerex.client.connect.core.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.LocationEvent;

import app.playback.resume.StringUtils;
import app.content.util.logging.Logger;
import app.config.overrides.ConfigOverrides;
import app.tv.client.core.feature.location.EmptyLocationSource;
import app.tv.client.core.feature.location.LastKnownLocationOnSubscribe;
import app.tv.client.core.feature.location.LocationErrorAction;
import app.tv.client.core.feature.location.LocationResultAction;
import app.tv.client.core.feature.location.LocationStatusMapper;
import app.tv.client.core.feature.location.NoLocationFunc;
import app.tv.client.core.feature.location.PermissionCheckFunc;
import app.tv.client.core.feature.location.ResolveLocationFunc;
import app.tv.client.core.feature.location.RetryClickListener;
import app.tv.client.core.feature.location.DialogDismissAction;
import app.tv.client.core.feature.location.SettingsCheckFunc;
import app.tv.client.core.feature.location.SettingsStatusFunc;
import app.tv.client.core.feature.location.SettingsStatusOnSubscribe;
import app.tv.client.core.feature.location.listener.CurrentLocationListener;
import app.util.dictionary.ClientDictionary;
import app.content.util.alerts.AlertConfig;
import app.logo.PermissionDialog;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.Objects;

/*
 * Provides a way to check if the user's location meets certain criteria.
 */
public class LocationChecker {
    public static final String TAG = LocationChecker.class.getSimpleName();

    public final Context context;
    /**
     * Handle of the running location pipeline. It is non-null while a request is in flight, and it
     * is reset to null by the wrapping callback when that request finishes and by
     * clearSubscriptions.
     */
    public Subscription locationSubscription;
    /**
     * The wrapper built in checkLocation for the current request. The next checkLocation uses it
     * to fail a request that has been superseded.
     */
    public LocationCallback callback;
    /**
     * Held weakly so that a pending check does not keep the activity alive.
     */
    public WeakReference<Activity> activityRef;
    /**
     * One-shot flag: when true, the next lastKnownLocation call returns an empty source and resets
     * the flag to false.
     */
    public boolean skipLastKnown = false;
    /**
     * Obtained lazily in checkLocation and reused. stopLocationUpdates needs it together with
     * locationListener to remove updates.
     */
    public LocationManager locationManager;
    public boolean locationActive = false;
    public LocationListener locationListener;
    /**
     * Chosen in checkLocation, which falls back to GPS when getBestProvider gives an empty name.
     */
    public String provider;

    public Subscription refreshExpirySubscription;
    /**
     * Copied from checkLocation. resolveLocation reads it to choose between the detection and
     * status pipelines, and a null value takes the status path.
     */
    public LOCATION_MODE mode;
    /**
     * Dismissed by clearSubscriptions when present; the field keeps its reference afterwards.
     */
    public PermissionDialog dialog;

    /**
     * In LOCATION_DETECTION, resolveLocation runs settings and permission checks on the location;
     * in STATUS_UPDATE it runs NoLocationFunc and then LocationStatusMapper.
     */
    public enum LOCATION_MODE {
        LOCATION_DETECTION,
        STATUS_UPDATE
    }

    /**
     * Result of resolving a location. showLocationError turns NO_ADDRESS_FOUND into alert code 2,
     * LOCATION_SERVICES_NOT_ENABLED into 3 and every other value into 1.
     */
    public enum LOCATION_PERMISSION_STATUS {
        PERMITTED,
        QUERY_SUCCESS,
        NOT_PERMITTED,
        MOCK_LOCATION_SERVICE_ENABLED,
        NO_LOCATION_AVAILABLE,
        NO_ADDRESS_FOUND,
        LOCATION_SERVICES_NOT_ENABLED
    }

    public CurrentLocationListener currentListener = null;

    public LocationChecker(final Context context) {
        this.context = context;
    }

    /**
     * Receives the outcome of checkLocation. The onFailure flag is true when no activity was given
     * and false when a newer request supersedes this one.
     */
    public interface LocationCallback {
        void onSuccess();

        void onFailure(boolean cancelled);

        boolean isCancelled();
    }

    /**
     * Returns without any call when callback is null. A null activity fails with cancelled true
     * before the TV check, so even a TV device needs a non-null activity to succeed.
     */
    public void checkLocation(final Activity activity, final LocationCallback callback, final LOCATION_MODE mode) {

        if (callback == null) {
            // do nothing
            return;
        }

        if (activity == null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "User Location Check. Activity null! Fail");
            callback.onFailure(true);
            return;
        }

        if (AppManager.isTvDevice()) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "User Location Check. TV Device! Return Success");
            callback.onSuccess();
            return;
        }

        // Without a developer override of the location detection, the location is checked below.
        Boolean isLocationOverride = ConfigOverrides.Location2.isLocationDetectionOverride();
        // Any non-null override value, whether true or false, skips the check and reports success
        // in the else branch.
        if (isLocationOverride == null) {
            Boolean needsCheck = Boolean.FALSE;
            ConfigOverrides.Location2.applyDynamicLocationCheck();
            if (needsCheck == null) {
                callback.onSuccess();
                return;
            }
            // A request still in flight is unsubscribed and its caller is told onFailure(false),
            // so the earlier caller gets an answer before its state is replaced.
            if (locationSubscription != null) {
                locationSubscription.unsubscribe();
                if (this.callback != null) {
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Old Location Request! Return Failure for it.");
                    this.callback.onFailure(false);
                }
            }
            activityRef = new WeakReference<>(activity);
            this.mode = mode;

            // The wrapper clears this.callback and locationSubscription before forwarding the
            // result, so a finished request is not failed again by the next checkLocation.
            // isCancelled is forwarded unchanged.
            final LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onSuccess() {
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Callback onSuccess");
                    LocationChecker.this.callback = null;
                    locationSubscription = null;
                    callback.onSuccess();
                }

                @Override
                public void onFailure(final boolean cancelled) {
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Callback onFailure");
                    LocationChecker.this.callback = null;
                    locationSubscription = null;
                    callback.onFailure(cancelled);
                }

                @Override
                public boolean isCancelled() {
                    return callback.isCancelled();
                }
            };

            this.callback = locationCallback;
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "initialize and start acquiring location");
            // Fetched once and kept for later requests and for stopLocationUpdates.
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }

            //initialize and get what provider we have
            Criteria criteria = new Criteria();
            // Coarse accuracy and medium power are asked for with enabledOnly false, so
            // getBestProvider may name a provider that is currently disabled.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            provider = locationManager.getBestProvider(criteria, false);

            // An empty or null name falls back to GPS, so provider is never empty when
            // requestLocation runs.
            if (StringUtils.isEmpty(provider)) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Got empty provider! Setting default GPS provider");
                provider = LocationManager.GPS_PROVIDER;
            }
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Set location provider to - " + provider);

            // Runs after mode is set because resolveLocation reads it while the pipeline resolves
            // the location.
            requestLocation();


        } else {
            // With an override set, a non-null client config is required (NullPointerException
            // otherwise), and success is then reported without touching any location state.
            Objects.requireNonNull(AppManager.appComponent.clientConfig());
            ConfigOverrides.Location2.applyDynamicLocationCheck();
            callback.onSuccess();
        }

    }

    /**
     * Pipeline: take the last known location (or an empty source when skipLastKnown is set),
     * resolve it to a status, send errors to LocationErrorAction, then deliver the result to
     * LocationResultAction on the main thread. The handle is stored so
     * clearSubscriptions or a newer request can cancel it.
     */
    public final void requestLocation() {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "User Location Check initiated.");
        final LocationResultAction locationResultAction = new LocationResultAction(this);
        // Replaces locationSubscription without unsubscribing an earlier one; checkLocation
        // unsubscribes first. onErrorReturn turns any upstream error into a normal value, so
        // LocationResultAction receives errors as results.
        locationSubscription = lastKnownLocation().flatMap(new ResolveLocationFunc(this))
                .onErrorReturn(new LocationErrorAction(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationResultAction);
    }

    /**
     * Nulling the pipeline handle means a later checkLocation will not try to fail a request that
     * was already cancelled here. locationActive is reset as well.
     */
    public void clearSubscriptions() {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Clearing out Location related subscription.");
        locationActive = false;
        if (dialog != null) {
            dialog.dismiss();
        }

        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
            locationSubscription = null;
        }

        stopLocationUpdates();
    }

    /**
     * Stores the value in the logger's shared location info before posting a LocationEvent, so
     * listeners on the event bus see the new value when the event arrives.
     */
    public final void setValidLocation(String validLoc) {
        Logger.getInstance().logContext.locationInfo.ValidLocation = validLoc;
        Logger.getInstance().eventBus.events.onNext(new LocationEvent());
    }

    /**
     * SuppressLint only silences the lint warning; no permission is checked in this method. A
     * pending skip request is used up by this call.
     */
    @SuppressLint("MissingPermission")
    public final Single<Location> lastKnownLocation() {
        if (skipLastKnown) {
            skipLastKnown = false;
            return Single.create(EmptyLocationSource.INSTANCE);
        } else {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Trying Last known Location from Location Manager");
            return Single.create(new LastKnownLocationOnSubscribe(this));
        }
    }

    /**
     * Single.create is lazy, so no settings status is read until the returned Single is
     * subscribed. The status then passes through SettingsStatusFunc.
     */
    public final Single<LOCATION_PERMISSION_STATUS> checkLocationSettings() {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Checking Location Settings");

        return Single.create(new SettingsStatusOnSubscribe(this))
                .flatMap(new SettingsStatusFunc(this));
    }

    public final boolean isMockLocation(final Location location) {

        return location.isFromMockProvider();
    }

    /**
     * Example: status "PERMITTED" with true gives "PERMITTED (M)"; with false the status comes
     * back unchanged.
     */
    public final String appendMockSuffix(final String status, final boolean isMockLocation) {
        return isMockLocation ? status + " (M)" : status;
    }


    /**
     * A null location short-circuits to NO_LOCATION_AVAILABLE without running either mode
     * pipeline.
     */
    public final Single<LOCATION_PERMISSION_STATUS> resolveLocation(final Location location) {
        if (location == null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Location is null! return NO_LOCATION_AVAILABLE status.");
            return Single.just(LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
        } else {
            // the override values are fixed, so the location is never overridden here
            ConfigOverrides.Location2.isLocationOverride();
            Boolean isLocationOverride = Boolean.TRUE;
            if (isLocationOverride == null) {
                ConfigOverrides.Location2.applyDynamicLocationCheck();
                if (isLocationOverride == null) {
                    ConfigOverrides.Location2.getOverrideZipCode();
                    if (StringUtils.isEmpty((CharSequence) null)) {
                        ConfigOverrides.Location2.getLocationLatitude();
                        if (StringUtils.isNotEmpty((CharSequence) null)) {
                            ConfigOverrides.Location2.getLocationLongitude();
                            if (StringUtils.isNotEmpty((CharSequence) null)) {
                                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "LMAO Override Location - Lat/Long set!");
                                ConfigOverrides.Location2.getLocationLatitude();
                                location.setLatitude(Double.parseDouble(null));
                                ConfigOverrides.Location2.getLocationLongitude();
                                location.setLongitude(Double.parseDouble(null));
                            }
                        }
                    }
                }
            }

            // The constant comes first in the comparison, so a null mode does not throw and falls
            // to the status-update pipeline.
            if (LOCATION_MODE.LOCATION_DETECTION == mode) {
                return Single.just(location)
                        .flatMap(new SettingsCheckFunc(this))
                        .flatMap(new PermissionCheckFunc(this));
            } else {
                return Single.just(location)
                        .flatMap(new NoLocationFunc(this))
                        .flatMap(new LocationStatusMapper(this, location));
            }
        }
    }

    /**
     * Provider updates are removed only when both the manager and the listener exist, and then the
     * refresh expiry is cancelled. That subscription is nulled, so a second call only repeats
     * removeUpdates.
     */
    public final void stopLocationUpdates() {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Cancel Location Refresh Expiry Subscription");
        if (locationManager != null && locationListener != null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "removeLocationUpdates");
            locationManager.removeUpdates(locationListener);
        }
        if (refreshExpirySubscription != null) {
            refreshExpirySubscription.unsubscribe();
            refreshExpirySubscription = null;
        }
    }

    public void setListener(CurrentLocationListener currentListener) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Current Location Set");
        this.currentListener = currentListener;
    }

    /**
     * The title and message are always the generic no-location texts; only the alert code varies
     * with the status. For example, LOCATION_SERVICES_NOT_ENABLED gives code 3 in the AlertConfig
     * built for "LOC".
     */
    public void showLocationError(LOCATION_PERMISSION_STATUS locationPermissionStatus) {
        ClientDictionary dictionary = AppManager.appComponent.getDictionary();
        String title = dictionary.getString(R.string.no_location_generic_title);
        String message = dictionary.getString(R.string.no_location_generic_message);
        int errorCode;
        switch (locationPermissionStatus) {
            case NO_ADDRESS_FOUND:
                errorCode = 2;
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                errorCode = 3;
                break;
            default:
                errorCode = 1;
                break;
        }
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
        builder.title = title;
        builder.message = message;
        builder.retryButtonTextResId = R.string.no_location_retry;
        builder.closeButtonTextResId = -1;
        builder.setCancelable(false);
        AlertConfig alertConfig = new AlertConfig("LOC");
        alertConfig.code = errorCode;
        builder.code = alertConfig.build();
        // Retry clicks go to RetryClickListener and dismissal goes to DialogDismissAction, each
        // bound to this checker. The dialog is shown on AppManager's current activity, not on
        // activityRef.
        builder.actionHandler = new RetryClickListener(this);
        builder.dismissListener = new DialogDismissAction(this);
        builder.show(AppManager.getCurrentActivity());
    }
}
