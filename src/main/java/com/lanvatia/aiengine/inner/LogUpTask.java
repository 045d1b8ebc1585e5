/*
 * Joins a batch of log lines into one body and sends it as a single HTTPS POST with content type
 * text/csv, counting only an HTTP 200 reply as success. The constructor builds the body once, and
 * upload sends it, so the same object can call upload again to retry with an identical body.
 */
package com.lanvatia.aiengine.inner;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

class LogUpTask {

    private String logs = null;

    /**
     * A null or empty list leaves logs null, which makes upload return true without opening a
     * connection. Lines are joined with CRLF and no trailing separator, so ["a","b","c"] becomes
     * "a\r\nb\r\nc".
     */
    public LogUpTask(ArrayList<String> logs){
        // 如果有需要提交的日志才创建提交对象
        if(logs != null && ! logs.isEmpty()){
            StringBuilder sb = new StringBuilder(4096);
            Iterator<String> it = logs.iterator();
            if(it.hasNext()){
                sb.append(it.next());
            }
            while(it.hasNext()){
                sb.append("\r\n");
                sb.append(it.next());
            }
            this.logs = sb.toString();
        }
    }

    boolean upload(){
        // 如果没有日志可提交，提交结果默认返回ok
        if(this.logs == null || this.logs.isEmpty()){
            return true;
        }
        URL url;
        try {
            url = new URL("https://trace.upload.example:444/upload");
        }catch (MalformedURLException e){
            AILog.e("lanvatia", e.getMessage());
            return false; // never happen
        }
        // Stays false if any step of the exchange throws an IOException, so a failed connect,
        // write or read reports failure to the caller.
        boolean rn = false;
        OutputStreamWriter wr = null;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type", "text/csv");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(20*1000);
            con.connect();
            wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
            wr.write(this.logs);
            wr.flush();

            // getResponseCode waits for the server's reply, and any code other than 200, including
            // other 2xx codes, counts as a failed upload.
            rn = con.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            AILog.e("lanvatia", e.getMessage());
        } finally {
            if(wr != null){
                try {
                    wr.close();
                } catch (IOException ignored) {
                }
            }
            if(con != null){
                con.disconnect();
            }
        }
        return rn;
    }
}
