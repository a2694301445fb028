/*
 * Uploads stored analysis records once at least five have piled up. execute takes them from the
 * store, formatAnalyses turns each into one newline-ended text line tagged with the hardware and
 * device ids, and sendPayload compresses the bytes, computes a CRC over them and sends them with
 * the request settings from the server config. The records are deleted from the store only after a
 * send that returned HTTP 200.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.storage.EventDbStorage;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequest;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.http.HttpResponse;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

public class UploadSendAnalysisTask extends AbstractReaperHttpRequestTask {

    /**
     * Both statics are shared by every instance, so each use resets them before writing.
     */
    private static final StringBuilder buffer = new StringBuilder(4096);
    private static final CRC32 crc = new CRC32();

    /**
     * setAnalysisStore must be called before execute, which reads the store without a null check.
     */
    private EventDbStorage analysisStore;

    public UploadSendAnalysisTask(boolean mTrafficCheck) {
        super(mTrafficCheck);
    }

    private String formatAnalyses(Analysis[] datas) {
        // Clears the text from the previous call so that only this batch is returned.
        buffer.delete(0, buffer.length());
        String u = ConfigManager.getInstance().getFirstHardwareId();
        String m = ConfigManager.getInstance().getSecondHardwareId();
        String s = ConfigManager.getInstance().getDeviceId();
        for (Analysis data : datas) {
            String line = String.format("",
                    u, m, s,
                    data.getStartTime(),
                    data.getEndTime(),
                    data.getCount(),
                    data.getStatus(),
                    data.getNetworkType(),
                    data.getBytes(),
                    data.getRssi());
            buffer.append(line).append("\n");

        }

        return buffer.toString();
    }

    public void setAnalysisStore(EventDbStorage analysisStore) {
        this.analysisStore = analysisStore;
    }

    /**
     * Throws on a null or empty payload, on a non-200 status, and on any failure from the URL,
     * compression or sending, so a normal return means the server answered 200.
     */
    private void sendPayload(byte[] payload) throws Exception {

        if (payload == null || payload.length == 0) {
            throw new Exception("bytes empty!");
        }

        payload = ByteUtils.compress(payload);

        // The checksum covers the compressed bytes, which are the bytes actually sent as the body.
        crc.reset();
        crc.update(payload);

        HttpRequestBuilder requestBuilder = new HttpRequestBuilder()
                .setRequestMethod(1)
                .setTimeout(ServerConfigStorage.getInstance().getDataUpdateInterval())
                .setUseHttps(ServerConfigStorage.getInstance().isUseHttps());
        URL url = new URL(ConfigManager.getInstance().getStatisUrl());
        requestBuilder.setUrl(url)
                .setContentType("binary/octet-stream")
                .addHeader("", String.valueOf(crc.getValue()))
                .setBody(payload);
        HttpRequest request = new HttpRequest(requestBuilder);
        HttpResponse response;
        try {
            ConfigManager mCMgr = ConfigManager.getInstance();
            response = HttpHelper.send(request, mCMgr.getCertSn1(), mCMgr.getCertSn2());
            if (response.getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("response is not ok! reponse code = "
                        + response.getStatusCode());
            }
            return;
        } catch (UnknownHostException e) {
            throw e;
        }

    }

    @Override
    protected void execute() {
        // With fewer than five stored records, nothing is taken or sent and only a message is
        // logged.
        if (analysisStore.countAnalyses() >= 5) {
            Analysis[] analysises;
            try {
                analysises = analysisStore.takeAnalyses();
                // Stays 0 unless the send succeeds. With seven records, a good send sets it to 7
                // and all seven are deleted; if the send throws, it stays 0 and none are deleted.
                int reportedNumber = 0;
                if (analysises.length != 0) {
                    try {
                        this.sendPayload(formatAnalyses(analysises)
                                .getBytes("UTF-8"));
                        Logger.log("UploadSendAnalysisTask", analysises.length
                                + " analysis(s) send success!");
                        reportedNumber = analysises.length;
                    } catch (Exception e) {
                        Logger.log("UploadSendAnalysisTask", "", e);
                    }
                }

                if (reportedNumber == 0) {
                    Logger.info("UploadSendAnalysisTask", "no reported analysis.");
                } else {
                    analysisStore.deleteAnalyses(analysises);
                }
            } catch (Exception e) {
                Log.e("UploadSendAnalysisTask",
                        "some error occured when dispatch. " + e.getMessage());
            }

        } else {
            Logger.log("UploadSendAnalysisTask", "analysis number is not enough!");
        }
    }
}
