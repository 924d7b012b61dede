/*
 * Fetches the folder list of one course in two steps: first a key from GrobalParams.GetKeyURL,
 * then an XML folder listing requested with that key, the course id and the stored AMUniqueCode.
 * Both steps run only when GrobalParams.Type is 2 or 3; for any other type nothing is sent and the
 * result stays false. Parsed folders are appended to the public m_Folders, and onPostExecute posts
 * message 55. m_CourseSectionFormat and m_CourseStartDate are only read here, so the caller must
 * set them, along with the handler and the context, before execute.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.LMSFolder;
import com.oblerex.conference7.data.UserProperty;
import com.oblerex.conference7.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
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
import org.xml.sax.SAXException;

public class GetCourseFolderTask extends AsyncTask<String, Integer, Long> {
	private boolean m_bResult = false;
	private Handler m_handler = null;
	private String m_sError;
	private String m_LMSKey;
	private Context m_context = null;
	public UserProperty m_user = new UserProperty(); 
	/**
	 * Folders are appended in document order, and this list is never cleared here.
	 */
	public List<LMSFolder> m_Folders = new ArrayList<LMSFolder>();
	public String m_CourseID;
	public int m_CourseIndex;
	public String m_CourseStartDate;
	public String m_CourseSectionFormat;
	private GrobalParams m_Params = null;

	@Override
	protected Long doInBackground(String... params) {
		String sURL = params[0];
		m_CourseID = params[1];
		m_Params = GrobalParams.GetInstance();
		if(m_Params.Type==2 || m_Params.Type==3){
			m_bResult = DoGetKey(m_Params.GetKeyURL);
			if(m_bResult){
				Hashtable<String, String> param = new Hashtable<String, String>();
				param.put("key", m_LMSKey);
				// Only the course id is URL-encoded here; the key and AMUniqueCode go into the map
				// as they are.
				param.put("courseid", URLEncoder.encode(m_CourseID));
				param.put("common_am_unique", m_Params.AMUniqueCode);
				m_bResult = DoGetFolderList(sURL, Tools.paramsToString(param));
			}
		}
		return (long) 0;
	}

	public void SetHandler(Handler handler) {
		m_handler = handler;
	}
	public void SetContext(Context context){
		m_context = context;
	}

	protected void onPostExecute(Long result) {
		Message msg = m_handler.obtainMessage();
        msg.what = 55;
        m_handler.sendMessage(msg);		
	}
	public boolean GetResult(){
		return m_bResult;
	}
	public String GetError(){
		return m_sError;
	}
	public boolean DoGetKey(String sURL){
		m_sError = m_context.getString(R.string.connect_failed);
		m_bResult = false;
		String str = Tools.sendGetRequest(sURL, "");
		// The key is everything after the first two characters; for example, "1|abc" gives "abc".
		// The reply must start with "1|".
		if(str != null && str.startsWith("1|")){
			m_LMSKey = str.substring(2);
			m_bResult = true;
		}
		return m_bResult;
	}

	public boolean DoGetFolderList(String sURL, String sparams) {
		m_sError = m_context.getString(R.string.connect_failed);
		m_bResult = false;
		InputStream instream = Tools.sendGetRequest2(sURL, sparams);
		if (instream == null) return m_bResult;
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
			String sError = "";
			while(nd!=null) {
				// Unlike the room tasks, a RetCode other than "1" does not stop the loop. Folders
				// are still collected, and the Desc text becomes the error.
				if(nd.getNodeName().compareToIgnoreCase("RetCode")==0) {
					if (nd.getTextContent().compareToIgnoreCase("1")==0){
						bOK=true;
					}
				} else if(nd.getNodeName().compareToIgnoreCase("Desc")==0){
					sError=nd.getTextContent();
				} else if(nd.getNodeName().compareToIgnoreCase("Course")==0){
					NodeList partlist = nd.getChildNodes();
					for(int i=0; i<partlist.getLength(); i++){
						if(partlist.item(i).getNodeName().compareToIgnoreCase("Folder")==0){
							NodeList childlist = partlist.item(i).getChildNodes();
							for(int k=0; k<childlist.getLength(); k++){
								if(childlist.item(k).getNodeName().compareToIgnoreCase("Item")==0){
									NamedNodeMap particulars = childlist.item(k).getAttributes();
									LMSFolder folder = new LMSFolder();
									folder.InitFolder();
									folder.Name = particulars.getNamedItem("Folder_Name").getTextContent();
									Node temp = particulars.getNamedItem("Section");
									if(temp!=null) folder.Section = temp.getTextContent();
									// Section is replaced by the folder name whenever that name is
									// not empty. With Folder_Name "Week 1", the section becomes
									// "Week 1" whether or not a Section attribute was given. Only
									// when the name is empty and a Section such as "3" exists is
									// the display name built by Tools.GetMoodelFolderName from the
									// course format, start date and that section.
									if(folder.Section.isEmpty()){
										folder.Section = folder.Name;
									} else if(!folder.Name.isEmpty()){
										folder.Section = folder.Name;
									} else {
										folder.Name = Tools.GetMoodelFolderName(m_context, m_CourseSectionFormat, m_CourseStartDate, folder.Section);
									}
									m_Folders.add(folder);
								}
							}
						}
					}
				}
				nd=nd.getNextSibling();
			}
			// When no RetCode of "1" was seen, m_sError becomes the Desc text, which is empty if
			// the reply had no Desc. m_bResult then stays false, even though m_Folders may already
			// hold entries.
			if(bOK){
				m_bResult = bOK;
			} else {
				m_sError = sError;
			}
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
