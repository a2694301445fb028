package aidl;

import aidl.ISearchCallback;

/**
 * Global search that AiSearchService offers to other apps.
 */
interface IAiSearchService {
    void reportEvent(String action, String category, String label, String value, String source, String target, String extra);

    boolean isPrivacyConfirmed();

    boolean isAiSearchEnabled();

    void confirmPrivacy();

    void search(String keyWord, ISearchCallback callback);
}
