package aidl;

/**
 * Receives a search result as one JSON string ("" for none).
 */
interface ISearchCallback {
    void onSearchResult(String result);
}
