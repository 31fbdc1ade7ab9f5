/*
 * Display entry for a notification group, made of an id, a label and hint, and the list of buckets
 * it contains.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

import java.util.List;

public class NotificationGroupViewModel extends DimensionViewModel {
    /**
     * Held by reference, and getNotificationBuckets returns this same list; it stays null after
     * the no-argument constructor until it is set.
     */
    private List<NotificationBucketViewModel> m_notificationBuckets;

    public NotificationGroupViewModel(){}

    public NotificationGroupViewModel(String groupId, String label, String hint, List<NotificationBucketViewModel> notificationBuckets) {
        setId(groupId);
        setUi(new UIPropertiesViewModel(label, hint));
        setNotificationBuckets(notificationBuckets);
    }

    public void setNotificationBuckets(List<NotificationBucketViewModel> notificationBuckets) {
        m_notificationBuckets = notificationBuckets;
    }

    public List<NotificationBucketViewModel> getNotificationBuckets() {
        return m_notificationBuckets;
    }


}
