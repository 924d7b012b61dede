/*
 * Sends a room-deletion request in the background and checks the status code in the XML reply,
 * following the same steps as the room-creation task but reading no records. DoCreate picks HTTP
 * or HTTPS from the shared GrobalParams.ProtocolType, appends the fixed path and sends params[1]
 * as the parameter string. onPostExecute posts message 4, and the outcome and error text are read
 * through GetResult and GetError. SetContext and SetHandler must both be called before execute.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DeleteRoomTask extends AsyncTask<String, Integer, Long>{
	private boolean m_bResult = false;
	private Handler m_handler = null;
	private String m_sError;
	private Context m_context = null;
	private GrobalParams m_Params = null;
	@Override
	protected Long doInBackground(String... params) {
		String server = params[0];
		String sparam = params[1];
		m_Params = GrobalParams.GetInstance();
		m_bResult = DoCreate(server, sparam);
		return 0L;
	}
	public void SetHandler(Handler handler) {
		m_handler = handler;
	}
	public void SetContext(Context context){
		m_context = context;
	}
	@Override
	protected void onPostExecute(Long result) {
		Message msg = m_handler.obtainMessage();
    msg.what = 4;
    m_handler.sendMessage(msg);		
	}
	public boolean GetResult(){
		   return m_bResult;
	}
	public String GetError(){
		   return m_sError;
	}
	public boolean DoCreate(String server, String param){
		   String sURL = "http://";
		   // Only ProtocolType 1 or 3 selects HTTPS; every other value uses HTTP.
		   if (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1)
		   {
		       sURL = "https://";
		   }
		   sURL += server;
		   sURL += "/oblerex-idm/v7/ci/default.asp";
		   // Until a RetCode is seen, the error is the connect-failure text, which covers a null
		   // stream, a parse failure, or a reply with no RetCode.
		   m_sError = m_context.getString(R.string.connect_failed);
		   m_bResult = false;
		   InputStream instream = Tools.sendGetRequest2(sURL, param);
		   if(instream == null) return m_bResult;
		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		   try {
		         // Rejects any reply that has a DOCTYPE declaration: parsing then throws
		         // SAXException and the method returns false. If the parser lacks this feature,
		         // the exception is only printed and parsing goes ahead.
		         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		   } catch (ParserConfigurationException e) {
		         e.printStackTrace();
		   }
		   Document xmldoc = null;
		   try {
		         DocumentBuilder builder = factory.newDocumentBuilder();
		         xmldoc = builder.parse(instream);
		         Element docEle = xmldoc.getDocumentElement();
		         Node nd = docEle.getFirstChild();
		         boolean bOK = false;
		         while(nd!=null) {
		              if(nd.getNodeName().compareToIgnoreCase("RetCode")==0) {
		                   // The comparison ignores case, but only the exact text "1" passes, so a
		                   // value such as " 1" or "01" fails with the wrong-parameters error.
		                   if (nd.getTextContent().compareToIgnoreCase("1")!=0){
		                	   m_sError = m_context.getString(R.string.wrong_params);
		                	   return false;
		                   }		                   
		                   bOK=true;
		              }
		             nd=nd.getNextSibling();
		         }
		         m_bResult = bOK;
		   } catch (ParserConfigurationException e) {
		         e.printStackTrace();
		   } catch (FileNotFoundException e) {
		         e.printStackTrace();
		   } catch (SAXException e) {
		         e.printStackTrace();
		   } catch (IOException e) {
		         e.printStackTrace();
		   } finally {
		         try { instream.close(); } catch (IOException e) { e.printStackTrace(); }
		   }
		   return m_bResult;
	}
	public String m_title;
	@Override
	protected void onPreExecute() {}
}
