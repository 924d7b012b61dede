/*
 * Sends a room-creation request in the background and reads the XML reply for a status code and a
 * session identifier. doInBackground takes the server host and a ready-made parameter string, and
 * DoCreate builds the URL with a scheme chosen from the shared GrobalParams.ProtocolType.
 * Afterwards onPostExecute posts message 3, and the outcome is read through GetResult, GetError
 * and the public m_SessionID. SetContext and SetHandler must both be called before execute,
 * because DoCreate reads strings through the context and onPostExecute sends through the handler.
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CreateRoomTask extends AsyncTask<String, Integer, Long>{
	private boolean m_bResult = false;
	private Handler m_handler = null;
	private String m_sError;
	private Context m_context = null;
	private GrobalParams m_Params = null;
	public String m_SessionID = "";
	@Override
	protected Long doInBackground(String... params) {
		String server = params[0];
		// params[1] goes to sendGetRequest2 unchanged as the parameter string; nothing here builds
		// or encodes it.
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
    msg.what = 3;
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
		   // Only ProtocolType 1 or 3 selects HTTPS. Any other value, including the fallback 0,
		   // uses HTTP.
		   if (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1)
		   {
		       sURL = "https://";
		   }
		   sURL += server;
		   sURL += "/oblerex-idm/v7/ci/default.asp";
		   // The error starts as the connect-failure text and stays that way on a null stream, on
		   // a parse failure, or when the reply has no RetCode. Only the wrong-parameters text
		   // replaces it, and it is not cleared on success, so it means something only when the
		   // result is false.
		   m_sError = m_context.getString(R.string.connect_failed);
		   m_bResult = false;
		   InputStream instream = Tools.sendGetRequest2(sURL, param);
		   if(instream == null) return m_bResult;
		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		   try {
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
		                   // Any RetCode text other than "1" returns false at once. The finally
		                   // block still closes the stream, and doInBackground stores the false
		                   // return in m_bResult.
		                   if (nd.getTextContent().compareToIgnoreCase("1")!=0){
		                	   m_sError = m_context.getString(R.string.wrong_params);
		                	   return false;
		                   }		                   
		                   bOK=true;
		              } else if(nd.getNodeName().compareToIgnoreCase("Records")==0){
		            	  NodeList rcl = nd.getChildNodes();
		            	  for (int i=0; i<rcl.getLength(); ++i){
		            		  if(rcl.item(i).getNodeName().compareToIgnoreCase("Record")==0){
		            			  NodeList rdl = rcl.item(i).getChildNodes();
		            			  for(int k=0; k<rdl.getLength(); ++k){
		            				  if(rdl.item(k).getNodeName().compareToIgnoreCase("ModuleName")==0){
		            					  // Each Record's ModuleName overwrites m_SessionID, so
		            					  // with several records the last one wins. It may already
		            					  // be set when a later RetCode fails.
		            					  m_SessionID = rdl.item(k).getTextContent();
		            				  }
		            			  }
		            		  }
		            	  }
		              }
		             nd=nd.getNextSibling();
		         }
		         // Success needs at least one RetCode equal to "1" and none with any other text.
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
	@Override
	protected void onPreExecute() {}
}
