/*
 * Keeps the player's progress in step with a remote server over HTTPS and posts score and guess
 * actions through the Facebook client. syncLoad fetches the server copy, merges it through
 * GameManager and may push back with syncSave, which posts the local progress as JSON and stores
 * the returned update code. Flags on GameManager (get accepted, post accepted, need save) gate
 * which call may run. asyncLoad and asyncSave run these on an AsyncTask. Errors are printed and
 * swallowed, so callers never see a failure.
 */
package com.fenlalor.brandomania.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenlalor.brandomania.model.SyncData;

import com.fenlalor.brandomania.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncManager {
	private GameManager mgr;
	Context context;
	
	public SyncManager(Context c, GameManager m){
		context = c;
		mgr = m;
	}	
	
	public void syncLoad(){
		//If don't need get - return
		if(!mgr.isGetAccepted()) return;
		try{
			String url = "https://api.example:8080/players/"+mgr.me.id+"?access_token="+mgr.fb.getFacebookAccessToken();
			// The last known update code tells the server which version this client already holds.
			if(mgr.update_code!=null) url += "&update_code="+mgr.update_code;
			
			String res = downloadSettings(url);
			SyncData serverData = Utils.getSyncData(res);
			
			// Returns whether the login bonus changed local data that must be pushed back.
			boolean needSync = mgr.addBonusCoinsOnLogin(serverData);
			
			// A missing or different code means the server holds other data. The client pushes if
			// the server asks for it, and otherwise takes the server data and pushes only when the
			// bonus changed it. With matching codes, it pushes only on request.
			if( mgr.update_code==null || !mgr.update_code.equals(serverData.update_code)){
				if(serverData.post_required) syncSave();
				else{
					mgr.syncWithData(serverData);
					if(needSync) syncSave();
				}
			} else{
				if(serverData.post_required) syncSave();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void syncSave(){
		// Runs if either flag is set; both are cleared next, so another call that starts during
		// the request returns here.
		if(!mgr.isGetAccepted() && !mgr.isPostAccepted()) return;
		
		mgr.setGetAccepted(false);
		mgr.setPostAccepted(false);

		try {
			// Marks a save as pending before the request; if the post throws, it stays pending and
			// the next asyncLoad saves instead of loading.
			mgr.setNeedSave(true,false);
			
			String upd = mgr.saveProgressToJSON();
			String res = saveSettings("https://api.example:8080/players/"+mgr.me.id,upd);
			SyncData serverData = Utils.getSyncData(res);
			mgr.update_code = serverData.update_code;
			mgr.setNeedSave(false,false);
			// Loading is re-enabled only once the server has returned an update code.
			if(mgr.update_code!=null) mgr.setGetAccepted(true);
			
			// Non-empty user data in the reply is merged into the local state.
			if(!serverData.user_data.isEmpty()){
				mgr.syncWithData(serverData);
				mgr.setNeedSave(false,true);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Posting is re-enabled whether the request succeeded or threw.
		mgr.setPostAccepted(true);		
	}
	
	public void asyncLoad(){
		if(!mgr.fb.isAuthorized()) return;
		
		new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... params) {
				// A pending save takes precedence over loading, so unsent local progress is not
				// overwritten by server data.
				if(mgr.getNeedSave()) syncSave();
				else syncLoad();
				return null;
			}
		}.execute();
	}
	
	public void asyncSave(){
		if(!mgr.fb.isAuthorized()) return;
		
		new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... params) {
				syncSave();
				return null;
			}
		}.execute();
	}
	
	public void saveFBScore(){
		if(!mgr.fb.isAuthorized()) return;
		
		new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... params) {
				Bundle p = new Bundle();
				p.putString("score", String.valueOf(mgr.getScore()));
				try{
					mgr.fb.facebook.request("me/scores", p, "POST");
				} catch (MalformedURLException e){
					e.printStackTrace();
				} catch (IOException e){
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	public void saveLogoToFB(final String logoName){
		if(!mgr.fb.isAuthorized()) return;
		
		new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... params) {
				Bundle p = new Bundle();
				// The guess action refers to a per-logo page built from the logo name.
				p.putString("logo", "http://www.game.example/opengraph/"+logoName+".html");
				try{
					mgr.fb.facebook.request("me/brandomania:guess", p, "POST");
				} catch (MalformedURLException e){
					e.printStackTrace();
				} catch (IOException e){
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	
	private static final int SOCKET_TIMEOUT = 15000;
	
	/**
	 * Registers the SSL socket factory for both port 443 and port 8080, and sets a 15-second
	 * socket read timeout on the request's own params. A new client is built for every request.
	 */
	HttpClient getClient(HttpParams par)throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
		KeyStore trusted = KeyStore.getInstance("BKS");
		trusted.load(null, null);

		SSLSocketFactory sslf = SSLSocketFactory.getSocketFactory();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", sslf, 443));
		registry.register(new Scheme("https", sslf, 8080));

		HttpConnectionParams.setSoTimeout(par, SOCKET_TIMEOUT);

		SingleClientConnManager mgr = new SingleClientConnManager(par, registry);
		return new DefaultHttpClient(mgr, par);
	}
	
	String downloadSettings(String url) throws Exception{
		HttpGet get = new HttpGet(url);
		HttpClient client = getClient(get.getParams());
		ResponseHandler<String> resHandler = new BasicResponseHandler();
		// BasicResponseHandler returns the body as a string and throws for status codes of 300 and
		// above, which the sync methods catch.
		return client.execute(get, resHandler);
	}
	
	String saveSettings(String url,String data) throws Exception{
		HttpPost post = new HttpPost(url);
		HttpClient client = getClient(post.getParams());
		ResponseHandler<String> resHandler = new BasicResponseHandler();
		
		post.setHeader( "Accept", "application/json" );
		post.setHeader( "Content-type", "application/json" );		
		// The body is the JSON string from saveProgressToJSON.
		StringEntity entity = new StringEntity(data);
		post.setEntity(entity);
		
		return client.execute(post, resHandler);
	}
}
