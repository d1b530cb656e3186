// Stand-in for the JanRain Engage SDK delegate, which no registry serves.
package com.janrain.android.engage;

import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;

public interface JREngageDelegate {

    void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String providerName);

    void jrSocialDidPublishJRActivity(JRActivityObject activity, String providerName);

    void jrSocialDidNotCompletePublishing();

    void jrSocialDidCompletePublishing();

    void jrEngageDialogDidFailToShowWithError(JREngageError error);

    void jrAuthenticationDidSucceedForUser(JRDictionary authInfo, String providerName);

    void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response, String payload,
            String providerName);

    void jrAuthenticationDidNotComplete();

    void jrAuthenticationDidFailWithError(JREngageError error, String providerName);

    void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String providerName);
}
