package aidl;

/**
 * State of the AI tasks that AICommonService reports to other apps.
 */
interface IAICommonService {
    int getOcrTaskCount();

    boolean isAiSwitchOn();

    int getFaceTaskCount();
}
