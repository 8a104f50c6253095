/*
 * Browses the web in a WebView and, after each page finishes loading, checks its URL on a
 * background task to decide whether it is audio; if it is, PlayerMainActivity opens with a
 * one-track list for that URL. GetMime runs getMimeType off the main thread because it opens a
 * network connection. getMimeType reads the Content-Type header and falls back to testing the URL
 * for ".mp3" when the header is missing or the connection is null. network_list_data is replaced
 * on each check and is the list passed to the player.
 */
package com.ralbeza.mxaudioplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbeza.mxaudioplayer.objects.TrackListData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StreamingActivity extends Activity {
    WebView webView;
    /**
     * Replaced by a fresh list at the start of every getMimeType call.
     */
    private ArrayList<TrackListData> network_list_data = new ArrayList<>();

    private ArrayList<String> urlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);
        // Needs a theme that provides an action bar; otherwise getActionBar returns null and the
        // calls below fail.
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setCustomView(R.layout.custom_title);

        webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl("http://www.google.com");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

               // Runs for every page that finishes loading, so each navigation starts its own
               // check task.
               new GetMime().execute(url);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back steps through the WebView history first; the activity closes only when that history
        // is empty.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Decides from the response headers, or failing that from the URL text, whether strUrl is
     * playable audio, and if so launches the player with it as track 0.
     */
    public void getMimeType(String strUrl) throws IOException, Exception
    {

        URL url = null;
        URLConnection conn = null;
        network_list_data = new ArrayList<>();

        url=new URL(strUrl);

        // openConnection does not connect by itself; getHeaderFields below sends the request.
        conn = url.openConnection();

        if(conn != null)
        {

            Map<String, List<String>> map = conn.getHeaderFields();
            // A map without a Content-Type entry (e.g. empty after a failed connection) counts as
            // no header fields.
            if (map != null && map.get("Content-Type") != null)
            {
                List<String> list = map.get("Content-Type");
                for (String str : list)
                {
                    // Any Content-Type value containing "audio", such as "audio/mpeg", counts;
                    // each matching value adds a track and launches the player again.
                    if (str.contains("audio"))
                    {
                        System.out.println("Content-Type=" + map.get("Content-Type"));
                        // The title is the text after the last '/': ".../a/song.mp3" gives
                        // "song.mp3", and a query string stays part of it.
                        String title = strUrl.substring(strUrl.lastIndexOf("/") + 1);
                        // network_list_data starts empty for each page, so index 0 is this track.
                        network_list_data.add(new TrackListData(1,1,title,"Unknown Artist","Unknown Album",strUrl,"0",".mp3","null"));
                        Intent send_intent = new Intent(this,PlayerMainActivity.class);
                        // NEW_TASK with CLEAR_TASK starts the player in a cleared task, so back
                        // from the player does not return to the browser.
                        send_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        send_intent.putParcelableArrayListExtra("songListData",network_list_data);
                        send_intent.putExtra("index",0);
                        send_intent.putExtra("from_service",false);
                        startActivity(send_intent);
                    }
                }
            }
            else {

                // Without a Content-Type header, the URL text decides: a URL containing ".mp3"
                // anywhere, such as ".../x.mp3?dl=1", is treated as audio.
                if(strUrl.contains(".mp3")){
                    String title = strUrl.substring(strUrl.lastIndexOf("/") + 1);
                    network_list_data.add(new TrackListData(1,1,title,"Unknown Artist","Unknown Album",strUrl,"0",".mp3","null"));
                    Intent send_intent = new Intent(this,PlayerMainActivity.class);
                    send_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    send_intent.putParcelableArrayListExtra("songListData",network_list_data);
                    send_intent.putExtra("index",0);
                    send_intent.putExtra("from_service",false);
                    startActivity(send_intent);
                }
            }
            // The probe's socket is released; the player opens the stream itself.
            if (conn instanceof HttpURLConnection)
                ((HttpURLConnection) conn).disconnect();
        }
        else
        {
            // This applies the same ".mp3" fallback when no connection object was returned.
            if(strUrl.contains(".mp3")){
                String title = strUrl.substring(strUrl.lastIndexOf("/") + 1);
                network_list_data.add(new TrackListData(1,1,title,"Unknown Artist","Unknown Album",strUrl,"0",".mp3","null"));
                Intent send_intent = new Intent(this,PlayerMainActivity.class);
                send_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                send_intent.putParcelableArrayListExtra("songListData",network_list_data);
                send_intent.putExtra("index",0);
                send_intent.putExtra("from_service",false);
                startActivity(send_intent);
            }
        }
    }

    /**
     * Its only job is to run getMimeType for params[0] in the background; the player is started
     * from that background thread.
     */
    class GetMime extends AsyncTask<String, Void ,Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {

                // A malformed URL or a failed connection is printed, and the check ends without
                // opening the player.
                getMimeType(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
