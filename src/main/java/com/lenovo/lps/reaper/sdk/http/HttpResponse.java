/*
 * Reads an HTTP response from an HttpURLConnection into a status code and body string; instances
 * are built only by read. read takes the status, copies the input stream into a byte buffer, and
 * decodes it with the charset named in the Content-Type header. Its finally block closes both
 * streams and disconnects the connection, even when it throws.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class HttpResponse {
	private int statusCode;
    private String body;

    /**
     * Status -1 and a null body mean there was no response, and read returns them unchanged in
     * that case.
     */
    private HttpResponse() {
        statusCode = -1;
        body = null;
    }

    public String getBody() {
       return body;
    }

    public int getStatusCode() {
       return statusCode;
    }

    /**
     * Skips the first ;-separated segment and takes the first parameter whose key is exactly
     * lowercase "charset", so "text/html; charset=UTF-8" yields "UTF-8". A null header or no match
     * yields ISO-8859-1.
     */
    private static String parseCharset(String s) {
       String retstr = "ISO-8859-1";
       if (s != null) {
          String[] dataTypes = s.split(";");
          for (int i = 1; i < dataTypes.length; i++) {
        	  String s2 = dataTypes[i].trim();
        	  String[] items = s2.split("=");
        	  if (items.length == 2 && items[0].equals("charset")) {
        		  retstr = items[1];
        		  break;
        	  }
          }
       } 
       return retstr;
    }

    static HttpResponse read(HttpURLConnection connection) throws IOException {

      HttpResponse resultResponse = new HttpResponse();
      BufferedInputStream bufferedInputStream = null;
      ByteArrayOutputStream bais = null;
      
      try {
    	  
         // -1 means no valid HTTP status, and the finally block still disconnects.
         if (connection.getResponseCode() == -1) {
            return resultResponse;
         }

         resultResponse.statusCode = connection.getResponseCode();

         // The length only presizes the buffer, and -1 (unknown) keeps the default size.
         int contentLen = connection.getContentLength();
         if (contentLen == -1) {
            bais = new ByteArrayOutputStream();
         } else {
            bais = new ByteArrayOutputStream(contentLen);
         }

         try {
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            byte[] buf = new byte[1024];
            while(true) {
                int n = bufferedInputStream.read(buf);
                if (n == -1) {
                    break;
                }
                bais.write(buf, 0, n);
            }

            // An unknown charset name is caught below, and other IOExceptions propagate after
            // cleanup.
            resultResponse.body = bais.toString(parseCharset(connection.getContentType()));
         } catch (UnsupportedEncodingException e) {
            // fall back to the platform default charset
            resultResponse.body = bais.toString();
         }
      } finally {
         if (bais != null) {
        	 bais.close();
         }

         if (bufferedInputStream != null) {
            bufferedInputStream.close();
         }

         if (connection != null) {
            connection.disconnect();
         }
      }

      return resultResponse;
   }
}
