/*
 * Worker thread that posts a push registration id to the given URL and records push consent as
 * granted through MurderousIntent.setPushConsent when the reply is HTTP 200. It shares the static
 * GCMRegistration.scheme with GcmUnregisterThread, creating it on first use. It takes the user
 * agent and the context from its GCMRegistration owner. Errors are logged and leave consent
 * unchanged.
 */
package ltd.pte.wavea.murderousintent;

import android.os.Looper;
import android.util.Log;

import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class GcmRegisterThread extends Thread
{
	final GCMRegistration owner;
	
	private final String url;
	private final String registrationId;

    GcmRegisterThread(GCMRegistration gcmregistration, String url, String registrationId)
    {
    	super();
    	owner = gcmregistration;
        this.url = url;
		this.registrationId = registrationId;
    }

    @Override
    public final void run()
    {
		// The HTTPS scheme is created once and then reused by later threads through the static
		// field; if building it throws, the field stays null.
		if(GCMRegistration.scheme == null) {
			try {
				KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null arguments initialises an empty key store, which must be done
				// before the store can be used.
				keystore.load(null, null);
				TlsSocketFactory socketFactory = new TlsSocketFactory(keystore);
				GCMRegistration.scheme = new Scheme("https", socketFactory, 443);
			} catch(Exception e) {

			}
		}        

        // Gives this thread a Looper so that Looper.myLooper() at the end returns one; each run
        // happens on a new thread, so prepare is called only once per thread.
        Looper.prepare();
        HttpClient defaulthttpclient = new DefaultHttpClient();
        // Connection timeout of 20000 ms, that is 20 seconds.
        HttpConnectionParams.setConnectionTimeout(defaulthttpclient.getParams(), 20000);
        ArrayList<BasicHeader> arraylist = new ArrayList<BasicHeader>();
        // Through the default-headers parameter, every request sent by this client carries this
        // Authorization header.
        arraylist.add(new BasicHeader("Authorization", "YOUR_AUTHORIZATION_KEY"));
        defaulthttpclient.getParams().setParameter("http.default-headers", arraylist);
        
        defaulthttpclient.getParams().setParameter("http.useragent", owner.buildUserAgent());        
        
        defaulthttpclient.getConnectionManager().getSchemeRegistry().register(GCMRegistration.scheme);
        JSONObject object = new JSONObject();
        JSONArray idarray = new JSONArray();
        JSONArray topicarray = new JSONArray();

        try {
        	HttpPost httppost = new HttpPost(url);
        	idarray.put(registrationId);
        	topicarray.put(idarray);
        	object.put("registration_id", topicarray);
        	// The body is the nested array: a registrationId of "abc" is sent as [["abc"]].
        	StringEntity stringentity = new StringEntity(topicarray.toString());
        	stringentity.setContentType(new BasicHeader("Content-Type", "application/json"));
        	httppost.setEntity(stringentity);
        	HttpResponse httpresponse = defaulthttpclient.execute(httppost);

        	if(httpresponse == null)
        		;
        	else {
        		Log.e("", "gcmtest StatusCode:" + httpresponse.getStatusLine().getStatusCode());
        		Log.e("", "gcmtest Message:" + EntityUtils.toString(httpresponse.getEntity(), "UTF-8"));
        		// Only status 200 changes state; that case falls through into default, which just
        		// breaks. Any other status, or a null response, leaves consent as it was.
        		switch (httpresponse.getStatusLine().getStatusCode()) {
        		case 200: 
        			MurderousIntent.setPushConsent(owner.context, true);
        		default:
        			break;
        		}

        	}        
        } catch (Exception exception){
        	exception.printStackTrace();
        	Log.e("", "e : " + exception.toString());    
        }
        
        // the request is done: the loop below ends at once, and with it the thread
        Looper.myLooper().quit();
        Looper.loop();    
    }

}
