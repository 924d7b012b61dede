/*
 * Asks the server to start or join a conference session and loads the reply into the caller's
 * SessionProperty. Before calling execute, the caller sets SetHandler, SetContext, session and
 * bJoin, then passes the site and the query parameter. doInBackground runs DoStart on a worker
 * thread. DoStart builds the URL, sends a GET request, and walks the XML reply: RetCode sets the
 * result or an error text, and Records fills the session fields. onPostExecute then posts message
 * 6 to the handler, and the receiver reads GetResult and GetError.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.SessionProperty;
import com.oblerex.conference7.util.LoginEncryption;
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

public class StartSessionTask  extends AsyncTask<String, Integer, Long> {
	/**
	 * Outcome of the last DoStart. It is reset to false at the start and becomes true only when a
	 * RetCode of 1 was parsed without an exception.
	 */
	private boolean m_bResult = false;
	/**
	 * Localized failure text. It starts as connect_failed on each DoStart and is replaced only by
	 * a RetCode-specific message.
	 */
	private String m_sError;
	
	private Handler m_handler = null;
	private Context m_context = null;
	
	/**
	 * Must be non-null, with a non-null room, whenever the reply carries Record elements, because
	 * parsed fields are written straight into it.
	 */
	public SessionProperty session = null;
	/**
	 * Chooses which RetCode table applies: the join table maps codes 2 to 8, and the start table
	 * maps codes 2 to 4.
	 */
	public boolean bJoin = false;
	
	private GrobalParams m_Params = null;
	
	@Override
	protected Long doInBackground(String... params) {
		// Expects exactly two arguments, site first and query parameter second; fewer throws
		// ArrayIndexOutOfBoundsException.
		String sSiteURL = params[0];
		String sParameter = params[1];
		
		// DoStart reads ProtocolType from this, so calling DoStart directly instead of through
		// execute needs m_Params assigned first.
		m_Params = GrobalParams.GetInstance();
		
		m_bResult = DoStart(sSiteURL, sParameter);
				
		// The return value carries nothing; callers use GetResult.
		return 0L;
	}
	
	public void SetHandler(Handler handler)
	{
		m_handler = handler;
	}
	
	public void SetContext(Context context)
	{
		m_context = context;
	}
	
	protected void onPreExecute() {
	}
	 
	protected void onPostExecute(Long result) {
		// Runs on the UI thread and needs SetHandler to have been called. Message 6 is sent for
		// success and failure alike, so the receiver must check GetResult.
		Message msg = m_handler.obtainMessage();
		
		// session started
		msg.what = 6;
		m_handler.sendMessage(msg);
	}
	
	public boolean GetResult()
	{
		return m_bResult;
	}
	
	public String GetError()
	{
		return m_sError;
	}
	
	/**
	 * Returns the parsed outcome and also stores it in m_bResult. On any failure it returns false
	 * and leaves m_sError explaining why.
	 */
	public boolean DoStart(String sSiteURL, String sParameter)
	{
		String sProtocol = "";
		// A ProtocolType of 1 or 3 selects https; any other value falls back to http.
		if(m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1)
			sProtocol = "https://";
		else
			sProtocol = "http://";
		String sURL = sProtocol + sSiteURL;
		sURL += "/oblerex-idm/v7/ci/default.asp";
		
		// Set before any network work, so a null stream, a parse exception or a reply with no
		// matching RetCode all report the generic connect failure.
		m_sError = m_context.getString(R.string.connect_failed);
			
		m_bResult = false;
		
		// A null stream means the request produced no body, so the method returns false without
		// parsing.
		InputStream inputStream = Tools.sendGetRequest2(sURL, sParameter);	
		if(inputStream == null)
		{
			return m_bResult;
		}
		
		// Entity expansion and external entities are switched off. If setFeature is unsupported,
		// the parse still goes ahead with only setExpandEntityReferences applied.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the server response
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support these features
		}
		factory.setExpandEntityReferences(false);
		
		// Becomes true only on a RetCode of "1". Codes not listed in the active table leave it
		// unchanged and the walk continues.
		boolean mRet = false;
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document;
			
	        document  = builder.parse(inputStream);
	        
	        Element rootElement = document.getDocumentElement();
	        
	        // Only direct children of the root are examined. Whitespace text nodes report the name
	        // "#text" and match neither branch.
	        Node child = rootElement.getFirstChild();
			
			while(child != null)
			{
				// Node names match case-insensitively, but the code values are compared as exact
				// text, so " 1" with padding would not match any branch.
				if(child.getNodeName().compareToIgnoreCase("RetCode")==0)
				{	
					// Codes 3 and 4 mean different things in the two tables: disabled session and
					// not started when joining, but wrong privilege and duplicated id when
					// starting.
					if(bJoin)
					{
						if(child.getTextContent().compareToIgnoreCase("1")==0)
						{
							mRet = true;
						}
						else if(child.getTextContent().compareToIgnoreCase("2") == 0)
						{
							m_sError = m_context.getString(R.string.error_wrong_session);
							mRet = false;
							// break leaves the whole sibling walk, so a Records element placed
							// after an error RetCode is never parsed.
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("3") == 0)
						{
							m_sError = m_context.getString(R.string.error_disabled_session);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("4") == 0)
						{
							m_sError = m_context.getString(R.string.error_not_started);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("5") == 0)
						{
							m_sError = m_context.getString(R.string.error_wrong_user);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("6") == 0)
						{
							m_sError = m_context.getString(R.string.error_wrong_host);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("7") == 0)
						{
							m_sError = m_context.getString(R.string.error_duplicated_id);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("8") == 0)
						{
							m_sError = m_context.getString(R.string.error_wrong_accesscode);
							mRet = false;
							break;
						}
					}
					else
					{
						if(child.getTextContent().compareToIgnoreCase("1")==0)
						{
							mRet = true;
						}
						else if(child.getTextContent().compareToIgnoreCase("2") == 0)
						{
							m_sError = m_context.getString(R.string.error_wrong_session);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("3") == 0)
						{
							m_sError = m_context.getString(R.string.error_wrong_privilege);
							mRet = false;
							break;
						}
						else if(child.getTextContent().compareToIgnoreCase("4") == 0)
						{
							m_sError = m_context.getString(R.string.error_duplicated_id);
							mRet = false;
							break;
						}

					}
				}
				else if(child.getNodeName().compareToIgnoreCase("Records")==0)
				{	
					// Every Record child is applied in document order onto the same session, so
					// with several records the last value of each field wins.
					NodeList records = child.getChildNodes();
					
					for(int i = 0; i < records.getLength(); i++)
					{		
						if(records.item(i).getNodeName().compareToIgnoreCase("Record")==0)
						{
				        	NodeList record = records.item(i).getChildNodes();
				        	
				        	for(int j = 0; j < record.getLength(); j++)
				        	{		
				        		if(record.item(j).getNodeName().compareToIgnoreCase("Title")==0)
				        		{
				        			// Field values are stored as raw text; numeric-looking fields
				        			// such as MaxUser stay strings.
				        			session.room.Title = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("ModuleName")==0)
				        		{
				        			session.room.SessionID = record.item(j).getTextContent();
				        		}		
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("ModuleType")==0)
				        		{
				        			session.room.SessionType = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("Description")==0)
				        		{
				        			session.room.Description = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("UserID")==0)
				        		{
				        			session.room.HostID = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("UserName")==0)
				        		{
				        			session.room.HostAccount = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("UserDisplayName")==0)
				        		{
				        			session.HostDisplayName = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("CompanyID")==0)
				        		{
				        			session.HostCompany = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("IsModerator")==0)
				        		{
				        			session.IsModerator = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("AMHost")==0)
				        		{
				        			session.AcuManager = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("GatewayPort")==0)
				        		{
				        			session.Port = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("StandAlone")==0)
				        		{
				        			session.IsStandalone = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("BasePath")==0)
				        		{
				        			session.BasePath = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("HasContent")==0)
				        		{
				        			session.HasContent = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("MaxUser")==0)
				        		{
				        			session.room.MaxParticipant = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("MaxSpeaker")==0)
				        		{
				        			session.room.MaxSpeaker = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("MaxSpeed")==0)
				        		{
				        			session.room.MaxSpeed = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("VBRMode")==0)
				        		{
				        			session.room.VBRMode = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("ConfMode")==0)
				        		{
				        			session.room.ConfMode = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("ConfQuality")==0)
				        		{
				        			session.room.ConfQuality = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("QualityPower")==0)
				        		{
				        			session.room.QualityPower = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("AVMode")==0)
				        		{
				        			session.room.AVMode = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("StartMode")==0)
				        		{
				        			session.room.StartMode = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("ClearTOC")==0)
				        		{
				        			session.room.ClearToc = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("AllowAllRecord")==0)
				        		{
				        			session.room.AllowRecording = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("CallOut")==0)
				        		{
				        			session.room.CallOut = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("CallYou")==0)
				        		{
				        			session.room.CallYou = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("CallMe")==0)
				        		{
				        			session.room.CallMe = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("HDMode")==0)
				        		{
				        			session.HDMode = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("AutoAccept")==0)
				        		{
				        			session.AutoAccept = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("AlreadyStarted")==0)
				        		{
				        			session.room.Active = record.item(j).getTextContent();
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("AccessCode")==0)
				        		{
				        			// The access code is stored only after passing through
				        			// LoginEncrypt, never as received.
				        			session.room.AccessCode = LoginEncryption.LoginEncrypt(record.item(j).getTextContent());
				        		}
				        		else if(record.item(j).getNodeName().compareToIgnoreCase("Version")==0)
				        		{
				        			// Only Version is converted to an int; for example "7" sets
				        			// AMVersion to 7.
				        			session.AMVersion = Integer.parseInt(record.item(j).getTextContent());
				        		}
				        	}
				        }
					}
				}

		        // Moves to the next sibling of the root child, whatever branch ran.
		        child = child.getNextSibling();
			}			
				
			// Reached only if parsing finished, so on any caught exception m_bResult keeps the
			// false set above.
			m_bResult = mRet;
			
		}
		catch (ParserConfigurationException e)
		{
			// The exception is only logged; the caller sees false with the connect_failed text.
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path after the null check, so the stream is closed whether parsing
			// succeeded or threw.
			try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		return m_bResult;

	  }
}
