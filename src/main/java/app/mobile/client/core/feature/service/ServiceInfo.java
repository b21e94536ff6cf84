/*
 * A plain mutable data holder; offerIds starts as an empty list, so it is non-null unless
 * reassigned.
 */
package app.mobile.client.core.feature.service;

import java.util.ArrayList;
import java.util.List;

/** A purchasable service (package of offers) shown as content. */
public class ServiceInfo {
    public String id;
    public String displayName;
    public List<String> offerIds = new ArrayList<>();
    public String screenConfiguration;
}
