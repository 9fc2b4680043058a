/*
 * Holds one payment session's data as seven public string fields that start empty. The no-argument
 * constructor keeps them empty, and the other constructor sets all seven in parameter order,
 * storing whatever it receives, including null.
 */
package com.dravalor.weysdk;

public class WSdkPayInfo {
    public String appId = "";
    public String platform = "";
    public String sessionId = "";
    public String sessionType = "";
    public String payToken = "";
    public String pf = "";
    public String pfKey = "";
    
    public WSdkPayInfo(){
        
    }

    public WSdkPayInfo(String _appId,String _platform,String _sessionId,String _sessionType,String _payToken,String _pf,String _pfKey){
        
        appId = _appId;
        platform = _platform;
        sessionId = _sessionId;
        sessionType = _sessionType;
        payToken = _payToken;
        pf = _pf;
        pfKey = _pfKey;
        
    }
}
