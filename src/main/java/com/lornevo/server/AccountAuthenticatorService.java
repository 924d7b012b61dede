/*
 * Makes an account authenticator available to the Android account framework through a bound
 * service. When the system binds with the authenticator action, onBind hands back the binder of
 * one lazily created authenticator. That authenticator is kept in a static field and shared by
 * every instance of the service. Every authenticator callback returns null, and all except
 * addAccount write a log line first.
 */
package com.lornevo.server;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lornevo.util.LogEx;

public class AccountAuthenticatorService extends Service {
    private static final String TAG = "AccountAuthenticatorService";
    
    /**
     * Static, so it outlives the service instance that created it; it is set once in
     * getAuthenticator and never cleared.
     */
    private static AccountAuthenticatorImpl sAccountAuthenticator = null;  
    private static class AccountAuthenticatorImpl extends AbstractAccountAuthenticator {  
        private Context mContext;  
          
        public AccountAuthenticatorImpl(Context context) {  
            super(context);  
            this.mContext = context;  
        }  
          
        @Override  
        public Bundle addAccount(AccountAuthenticatorResponse response,  
                String accountType, String authTokenType,  
                String[] requiredFeatures, Bundle options)  
                throws NetworkErrorException {  
            // Returns null without logging and without touching the response.
            return null;  
        }  
      
        @Override  
        public Bundle confirmCredentials(AccountAuthenticatorResponse response,  
                Account account, Bundle options) {  
            LogEx.i(TAG, "confirmCredentials");
            return null;  
        }  
      
        @Override  
        public Bundle editProperties(AccountAuthenticatorResponse response,  
                String accountType) {  
            LogEx.i(TAG, "editProperties");
            return null;  
        }  
          
        @Override  
        public Bundle getAuthToken(AccountAuthenticatorResponse response,  
                Account account, String authTokenType, Bundle options)  
                throws NetworkErrorException {  
              
            LogEx.i(TAG, "getAuthToken");
            return null;  
        }  
          
        @Override  
        public String getAuthTokenLabel(String authTokenType) { 
            LogEx.i(TAG, "getAuthTokenLabel");
            return null;  
        }  
      
        @Override  
        public Bundle hasFeatures(AccountAuthenticatorResponse response,  
                Account account, String[] features)  
                throws NetworkErrorException {  
            LogEx.i(TAG, "hasFeatures: "+features);  
            return null;  
        }  
          
        @Override  
        public Bundle updateCredentials(AccountAuthenticatorResponse response,  
                Account account, String authTokenType, Bundle options) {
            LogEx.i(TAG, "updateCredentials");
            return null;  
        }  
  
    }  
      
    @Override  
    public IBinder onBind(Intent intent) {  
        IBinder retValue = null;  
        // Any other action gets a null binder, so that caller receives no interface from this
        // service.
        if(intent.getAction().equals("android.accounts.AccountAuthenticator")) {  
            retValue = this.getAuthenticator().getIBinder();  
        }  
        return retValue;  
    }  
      
    /** 
     * 必须返回一个AccountAuthenticatorImpl对象，否者得不到有效的binder对象 
     */  
    private AccountAuthenticatorImpl getAuthenticator() {  
        // Created on the first bind with this service as its context; later binds, even from a
        // re-created service, reuse the same object and its first context.
        if(null == sAccountAuthenticator) {  
            sAccountAuthenticator = new AccountAuthenticatorImpl(this);  
        }  
          
        return sAccountAuthenticator;  
    }  
}
