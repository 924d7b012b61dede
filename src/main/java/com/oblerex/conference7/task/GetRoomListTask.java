/*
 * Fetches the list of conference rooms from the server on a background thread and parses the XML
 * reply into RoomProperty entries in m_Rooms. Before the request, doInBackground makes sure the
 * shared GrobalParams has a ProtocolType: it probes the server over http, then over https, and
 * falls back to 0. DoGet then uses that value to pick the URL scheme. Callers must call SetContext
 * and SetHandler before execute, because DoGet reads localized strings from the context and
 * onPostExecute posts message 1 to the handler. After that message, read GetResult, GetError and
 * m_Rooms.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.util.PasswordEncryption;
import com.oblerex.conference7.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetRoomListTask extends AsyncTask<String, Integer, Long> {

	/**
	 * Written by DoGet and read through GetResult once the handler gets its message.
	 */
	private boolean m_bResult = false;
	/**
	 * Localized error text. DoGet sets it to connect-failed first and may replace it with
	 * wrong-params or no-room, so a parse exception leaves connect-failed.
	 */
	private String m_sError;
	private Handler m_handler = null;
	private Context m_context = null;
	/**
	 * Cleared at the start of each run and again when a RetCode of 1 is read.
	 */
	public List<RoomProperty> m_Rooms = new ArrayList<RoomProperty>();
	/**
	 * Shared singleton. Its ProtocolType outlives this task, so the probe below runs only while
	 * the value is still -1.
	 */
	private GrobalParams m_Params= null;
	
	@Override
	protected Long doInBackground(String... params) {
		// params[0] is the bare host name without a scheme. params[1] is the query string, passed
		// unchanged to DoGet.
		String host = params[0];
		String post = params[1];
		m_Params = GrobalParams.GetInstance();
		// -1 marks an unknown protocol. Example: if the http probe returns -1 and the https probe
		// returns 3, DoGet builds an https URL.
		if (m_Params.ProtocolType == -1) {
			m_Params.ProtocolType = GetProtocol (host, false);		// use http protocol
			if (m_Params.ProtocolType == -1)
				m_Params.ProtocolType = GetProtocol (host, true);	// use https protocol
			if (m_Params.ProtocolType == -1)
				m_Params.ProtocolType = 0;							// can't get ProtocolType, then default use http protocol
		}
		m_Rooms.clear();
		// The Long returned is not used; the outcome travels through m_bResult, m_sError and
		// m_Rooms.
		m_bResult = DoGet(host, post); 
		return 0L;
	}
	
	public void SetHandler (Handler handler) {
		m_handler = handler;
	}
	
	public void SetContext (Context context) {
		m_context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Long result) {
		// Sent whether or not the fetch succeeded; the receiver must check GetResult. The id 1
		// tells this reply apart from GetUserConfConfigTask, which sends 2.
		Message m = m_handler.obtainMessage();
		m.what=1; //message id
		m_handler.sendMessage(m);
	}
	
	public boolean GetResult() {
		return m_bResult;
	}

	public String GetError() {
		return m_sError;
	}

	/**
	 * Returns the integer text of the first numeric RetCode child of the reply's root element. It
	 * returns -1 for an empty host, no response, a parse error, or no usable RetCode. A
	 * non-numeric RetCode is only printed, and the scan goes on to later siblings.
	 */
	private int GetProtocol (String host, boolean usehttps) {
		if (host.isEmpty())
			return -1;
		InputStream in = null;
		String protocol = usehttps ? "https://" : "http://";
		String url = protocol + host + "/oblerex-idm/v7/ci/default.asp";
		in = Tools.sendGetRequest2(url, "functionid=get_protocol_type");
		if (in == null) {
			return -1;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Makes the parser reject documents that carry a DOCTYPE declaration. If the parser
			// does not support the feature, the exception is printed and parsing goes on with
			// default settings.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        try {
			DocumentBuilder db = dbf.newDocumentBuilder();
	        Document dom = db.parse(in); 
	        Element docEle = dom.getDocumentElement();
	        Node node = docEle.getFirstChild();
	        // Only direct children of the root element are examined; nested RetCode elements are
	        // ignored.
	        while (node != null) {
	        	if (node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
	        		String begNode = node.getTextContent();
					try {
						return Integer.parseInt(begNode);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
	        	}
	        	node = node.getNextSibling();
	        }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (SAXException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Runs for every exit, including the return from inside the loop, so the response
			// stream is always closed once it was opened.
			try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return -1;
	}
	
	public boolean DoGet(String host, String post) {
		// ProtocolType 1 and 3 select https; any other value, including the fallback 0, selects
		// http.
		String protocol = (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1) ? "https://" : "http://";
		String url = protocol + host + "/oblerex-idm/v7/ci/default.asp";
		// Set before the request so every early return reports connect-failed unless a later step
		// replaces it.
		m_sError = m_context.getString (R.string.connect_failed);
		m_bResult = false;
		InputStream in = Tools.sendGetRequest2(url, post);
		if (in == null) {
			return m_bResult;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        try {
			DocumentBuilder db = dbf.newDocumentBuilder();
	        Document dom = db.parse(in); 
	        Element docEle = dom.getDocumentElement();
	        Node node = docEle.getFirstChild();
	        boolean ok = false;
	        // Sibling order matters. Reading RetCode clears m_Rooms, so rooms parsed from a
	        // Records element that comes before RetCode are discarded, and the empty-list check
	        // below then reports no rooms.
	        while (node != null) {
	        	if (node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
	        		// Any RetCode text other than 1 stops parsing at once with the wrong-params
	        		// message.
	        		if (node.getTextContent().compareToIgnoreCase("1") != 0) {
						m_sError = m_context.getString (R.string.wrong_params);
	        			return false;
	        		}
					m_Rooms.clear();
					ok = true;
	        	}
	        	else if (node.getNodeName().compareToIgnoreCase("Records") == 0) {
	        		NodeList niRecords = node.getChildNodes();
					for (int j=0; j<niRecords.getLength(); j++) {
						if (niRecords.item(j).getNodeName().compareToIgnoreCase("Record") == 0) {
							NodeList nnRecords = niRecords.item(j).getChildNodes();
							// One RoomProperty per Record. Children that are absent keep their
							// InitRoom values, unknown names are ignored, and a repeated name
							// keeps its last value.
							RoomProperty sd = new RoomProperty();
							sd.InitRoom();
							for (int n=0; n<nnRecords.getLength(); n++) {
								if (nnRecords.item(n).getNodeName().compareToIgnoreCase("Title") == 0)
									sd.Title = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("ModuleName") == 0)
									sd.SessionID = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("ModuleType") == 0)
									sd.SessionType = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("Description") == 0)
									sd.Description = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("CreatedDate") == 0)
									sd.CreatedDate = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("UserID") == 0)
									sd.HostID = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("UserName") == 0)
									sd.HostAccount = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("Email") == 0)
									sd.Email = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("MaxUser") == 0)
									sd.MaxParticipant = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("MaxSpeaker") == 0)
									sd.MaxSpeaker = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("MaxSpeed") == 0)
									sd.MaxSpeed = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("VBRMode") == 0)
									sd.VBRMode = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("ConfMode") == 0)
									sd.ConfMode = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("ClearTOC") == 0)
									sd.ClearToc = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("AVMode") == 0)
									sd.AVMode = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("StartMode") == 0)
									sd.StartMode = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("CallOut") == 0)
									sd.CallOut = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("CallYou") == 0)
									sd.CallYou = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("CallMe") == 0)
									sd.CallMe = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("Active") == 0)
									sd.Active = nnRecords.item(n).getTextContent();
								else if (nnRecords.item(n).getNodeName().compareToIgnoreCase("Authorization") == 0) {
									String auth = nnRecords.item(n).getTextContent();
									// Only the Type attribute is read. accesscode with empty text
									// gives AuthType 0; accesscode with text gives 1 plus a
									// decrypted passcode. domain with the all-users value gives 0;
									// domain with any other value gives 2 plus groups.
									// courseuseronly gives 3, and any other type gives 0. With no
									// Type attribute, AuthType keeps its InitRoom value.
									if (nnRecords.item(n).hasAttributes()) {
										for(int p=0; p<nnRecords.item(n).getAttributes().getLength(); p++) {
											Node temp = nnRecords.item(n).getAttributes().item(p);
											if (temp.getNodeName().compareToIgnoreCase("Type") == 0) {
												String tmpauthtype = temp.getNodeValue();
												if (tmpauthtype.compareToIgnoreCase("accesscode") == 0) {	// passcode
													if (auth.isEmpty()) // no passcode
														sd.AuthType = "0";
													else {	// passcode
														sd.AuthType = "1";
														sd.AccessCode = PasswordEncryption.PasswordDecrypt(auth);
													}
												}
												else if (tmpauthtype.compareToIgnoreCase("domain") == 0) {	// in moodle
													if (auth.compareToIgnoreCase("aclpubliccontent|Access by all users") == 0)
														sd.AuthType = "0";
													else {
														sd.AuthType = "2";
														// Splits on a literal pipe, so a value such as
														// "teachers|students" adds two groups, teachers and
														// students.
														String[] splits = auth.split("\\|");
														for (int k=0;k<splits.length;k++) {
															sd.Groups.add(splits[k]);
														}
													}
												}
												else if (tmpauthtype.compareToIgnoreCase("courseuseronly") == 0)	// in moodle course
													sd.AuthType = "3";
												else	// no auth
													sd.AuthType = "0";
											}

										}
									}
								}
							}
							m_Rooms.add(sd);
						}
					}
				}
	        	node = node.getNextSibling();
	        }
	        // An empty list fails the call even when RetCode was 1.
	        if (m_Rooms.size() == 0)  {
				m_sError = m_context.getString (R.string.error_no_room);
	        	return false;
	        }
	        // ok is false when the reply had no RetCode, so rooms may be listed while the result
	        // is false with the connect-failed message.
	        m_bResult = ok;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return m_bResult;
	}
}
