/*
 * Display entry for one notification bucket, holding the given bucket id together with a label and
 * hint.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

public class NotificationBucketViewModel extends DimensionViewModel {

    public NotificationBucketViewModel(){}

    public NotificationBucketViewModel(String bucketId, String label, String hint) {
        setId(bucketId);
        setUi(new UIPropertiesViewModel(label, hint));
    }
}
