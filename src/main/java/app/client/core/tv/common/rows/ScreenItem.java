package app.client.core.tv.common.rows;

/** An item that fills a details screen's top row (a series or an episode). */
public interface ScreenItem {
}
