/*
 * Loads a user's conference settings on a background thread and, for GrobalParams types 2 and 3,
 * also fetches a temporary key and then the user's course list. The three steps DoGet, DoGetKey
 * and DoGetCourseList run in that order, each only when the one before succeeded. All three share
 * m_bResult and m_sError, so the values read afterwards describe the last step that ran.
 * ProtocolType is read from the shared GrobalParams singleton and is never probed here. SetContext
 * and SetHandler must be called before execute, and onPostExecute posts message 2 when the work
 * ends.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.LMSCourse;
import com.oblerex.conference7.data.LMSFolder;
import com.oblerex.conference7.data.UserProperty;
import com.oblerex.conference7.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetUserConfConfigTask extends AsyncTask<String, Integer, Long> {

	private boolean m_bResult = false;
	private String m_sError;
	private Handler m_handler = null;
	private Context m_context = null;
	/**
	 * Holds the user id most recently passed to DoGet.
	 */
	public String m_UserID;
	/**
	 * Filled by DoGet. InitUser is called when a RetCode of 1 is read, so values taken from a
	 * Records element that comes before RetCode go through that call afterwards.
	 */
	public UserProperty m_user = new UserProperty();
	/**
	 * The text after the leading "1|" in the DoGetKey reply; it is sent as the key parameter in
	 * step 3.
	 */
	private String m_LMSKey;
	/**
	 * Never cleared in this class, so each DoGetCourseList call on the same task appends to
	 * earlier results.
	 */
	public List<LMSCourse> m_Courses = new ArrayList<LMSCourse>();
	private GrobalParams m_Params= null;
	
	@Override
	protected Long doInBackground(String... params) {
		String host = params[0];
		String userid = params[1];
		m_Params = GrobalParams.GetInstance();
		m_bResult = DoGet(host, userid); 
		if (m_bResult) {
			// step 2, get temp_key if type is moodle
			if (m_Params.Type == 2 || m_Params.Type == 3) {
				m_bResult = DoGetKey (m_Params.GetKeyURL);
				if (m_bResult) {
					// step 3, get user's course list
					Hashtable<String,String> requestParams = new Hashtable<String,String>();
					requestParams.put("key", m_LMSKey);
					// Only the username is URL-encoded here; the key and the unique code are put
					// in as they are.
					requestParams.put("username", URLEncoder.encode(m_Params.User));
					requestParams.put("common_am_unique", m_Params.AMUniqueCode);
					String post = Tools.paramsToString(requestParams);
					m_bResult = DoGetCourseList (m_Params.GetUserCourseListURL, post);
				}
			}
		}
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
		Message m = m_handler.obtainMessage();
		// Sent whatever the outcome; the id 2 tells this reply apart from the room-list task's 1.
		m.what=2; //message id
		m_handler.sendMessage(m);
	}
	
	public boolean GetResult() {
		return m_bResult;
	}

	public String GetError() {
		return m_sError;
	}

	/**
	 * The scheme is chosen as in GetRoomListTask: ProtocolType 1 or 3 gives https, anything else
	 * http.
	 */
	public boolean DoGet(String host, String userid) {
		m_UserID = userid;
		String protocol = (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1) ? "https://" : "http://";
		String url = protocol + host + "/oblerex-idm/v7/ci/default.asp";
		Hashtable<String,String> params = new Hashtable<String,String>();
		params.put("functionid", "get_user_conf_config");
		params.put("userid", userid);
		String post = Tools.paramsToString(params);
		m_sError = m_context.getString (R.string.connect_failed);
		m_bResult = false;
		InputStream in = Tools.sendGetRequest2(url, post);
		if (in == null) {
			return m_bResult;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
			DocumentBuilder db = newSafeBuilder(dbf);
	        Document dom = db.parse(in); 
	        Element docEle = dom.getDocumentElement();
	        Node node = docEle.getFirstChild();
	        boolean ok = false;
	        while (node != null) {
	        	if (node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
	        		// Any RetCode other than 1 stops parsing at once with the wrong-params
	        		// message.
	        		if (node.getTextContent().compareToIgnoreCase("1") != 0) {
						m_sError = m_context.getString (R.string.wrong_params);
	        			return false;
	        		}
	        		m_user.InitUser();
					ok = true;
	        	}
	        	else if (node.getNodeName().compareToIgnoreCase("Records") == 0) {
	        		NodeList childNodes = node.getChildNodes();
					for (int j=0; j<childNodes.getLength(); j++) {
						if (childNodes.item(j).getNodeName().compareToIgnoreCase("Record") == 0) {
							NodeList nodes = childNodes.item(j).getChildNodes();
							// Child names are matched as they stand. Several Record elements all
							// write into the single m_user, so later values win and group names
							// build up across records.
							for (int n=0; n<nodes.getLength(); n++) {
								if (nodes.item(n).getNodeName().compareToIgnoreCase("MaxParticipants") == 0)
									m_user.MaxParticipant = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("MaxSpeekers") == 0)
									m_user.MaxSpeaker = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("MaxBandWidth") == 0)
									m_user.MaxSpeed = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("VBRMode") == 0)
									m_user.VBRMode = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("AVMode") == 0)
									m_user.AVMode = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("StartMode") == 0)
									m_user.StartMode = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("ConfQuality") == 0)
									m_user.ConfQuality = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("Monitor") == 0)
									m_user.Monitor = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("CallOut") == 0)
									m_user.CallOut = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("CallYou") == 0)
									m_user.CallYou = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("CallMe") == 0)
									m_user.CallMe = nodes.item(n).getTextContent();
								else if (nodes.item(n).getNodeName().compareToIgnoreCase("ClientGroups") == 0) {
									// Walks ClientGroups, then ClientGroup, then Name, and appends
									// the text of every Name found.
									NodeList nodes2 = nodes.item(n).getChildNodes();
									for (int m=0; m<nodes2.getLength(); m++) {
										if (nodes2.item(m).getNodeName().compareToIgnoreCase("ClientGroup") == 0) {
											NodeList nodes3 = nodes2.item(m).getChildNodes();
											for (int k=0; k<nodes3.getLength(); k++) {
												if (nodes3.item(k).getNodeName().compareToIgnoreCase("Name") == 0)
													m_user.Groups.add(nodes3.item(k).getTextContent());
											}
										}
									}
								}
							}
						}
					}
				}
	        	node = node.getNextSibling();
	        }
	        // false when no RetCode element appeared, which leaves the connect-failed message in
	        // place.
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
	
	/**
	 * Sends an empty query and expects a plain-text reply. Only a reply that starts with "1|"
	 * succeeds; for example "1|abc" stores abc as the key. A null reply or any other text leaves
	 * the connect-failed message.
	 */
	public boolean DoGetKey(String url) {
		m_sError = m_context.getString (R.string.connect_failed);
		m_bResult = false;
		String post = "";
		String ret = Tools.sendGetRequest(url, post);
		if(ret != null && ret.startsWith("1|")) {
			//success
			m_LMSKey=ret.substring(2);
			m_bResult = true;
		}
		return m_bResult;
	}
	
	/**
	 * The success flag comes from RetCode and the failure text from the Desc element. If Desc is
	 * missing, m_sError becomes an empty string.
	 */
	public boolean DoGetCourseList(String url, String post) {
		m_sError = m_context.getString (R.string.connect_failed);
		m_bResult = false;
		InputStream in = Tools.sendGetRequest2(url, post);
		if (in == null) {
			return m_bResult;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
			DocumentBuilder db = newSafeBuilder(dbf);
	        Document dom = db.parse(in); 
	        Element docEle = dom.getDocumentElement();
	        Node node = docEle.getFirstChild();
	        String desc = "";
	        boolean ret = false;
	        while (node != null) {
	        	if (node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
	        		// A RetCode other than 1 does not stop the walk, so courses are still appended
	        		// to m_Courses even when the call fails.
	        		if (node.getTextContent().compareToIgnoreCase("1") == 0)
	        			ret = true;
				}
				else if (node.getNodeName().compareToIgnoreCase("Desc") == 0)
					desc = node.getTextContent();
				else if (node.getNodeName().compareToIgnoreCase("Courses") == 0) {
					NodeList childNodes = node.getChildNodes();
					for (int j=0; j<childNodes.getLength(); j++) {
						if (childNodes.item(j).getNodeName().compareToIgnoreCase("Course") == 0) {
							NamedNodeMap attr = childNodes.item(j).getAttributes();
							LMSCourse course = new LMSCourse();
							course.InitCourse();
							// Each Course is expected to carry display_id and title. format and
							// start_date are optional and keep their InitCourse values when
							// absent.
							course.CourseId = attr.getNamedItem("display_id").getTextContent();
							course.CourseName = attr.getNamedItem("title").getTextContent();
							if (attr.getNamedItem("format") != null)
								course.SectionFormat = attr.getNamedItem("format").getTextContent();
							if (attr.getNamedItem("start_date") != null)
								course.StartDate = attr.getNamedItem("start_date").getTextContent();
							NodeList nodes = childNodes.item(j).getChildNodes();
							for (int n=0; n<nodes.getLength(); n++) {
								if (nodes.item(n).getNodeName().compareToIgnoreCase("Folder") == 0) {
									NodeList items = nodes.item(n).getChildNodes();
									for (int k=0; k<items.getLength(); k++) {
										if (items.item(k).getNodeName().compareToIgnoreCase("Item") == 0) {
											NamedNodeMap itemtattr = items.item(k).getAttributes();
											LMSFolder folder = new LMSFolder();
											folder.InitFolder();
											folder.Name = itemtattr.getNamedItem("Folder_Name").getTextContent();
											if (itemtattr.getNamedItem("Section") != null)
												folder.Section = itemtattr.getNamedItem("Section").getTextContent();
											// If Section is empty it takes the Name. If Section is
											// set and Name is not empty, Section is replaced by
											// Name. If Section is set and Name is empty, Name is
											// built by Tools.GetMoodelFolderName from the course
											// format, start date and section.
											if (folder.Section.isEmpty())
												folder.Section = folder.Name;
											else {
												if (!folder.Name.isEmpty())
													folder.Section = folder.Name;
												else
													folder.Name = Tools.GetMoodelFolderName(m_context, course.SectionFormat, course.StartDate, folder.Section);
											}
											course.Folders.add(folder);
										}
									}
								}
							}
							m_Courses.add(course);
						}
					}
				}
	        	node = node.getNextSibling();
	        }
	        // On failure the message becomes the Desc text collected above.
	        if (ret)
	        	m_bResult = ret;
	        else
	        	m_sError = desc;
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

	/**
	 * Turns off entity-reference expansion and installs a resolver that answers every external
	 * entity with empty input, so external DTDs and entities are read as empty text rather than
	 * loaded.
	 */
	private static DocumentBuilder newSafeBuilder(DocumentBuilderFactory dbf) throws ParserConfigurationException {
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return db;
	}
}
