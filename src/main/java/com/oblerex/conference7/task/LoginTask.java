/*
 * Signs a user in to the server on a background thread and reads account details from the XML
 * reply. doInBackground first learns the server's protocol type through GetProtocol, trying http,
 * then https, then falling back to 0. It stores the result in the GrobalParams singleton, where
 * DoLogin and LoginLMSTask read it to pick the scheme. DoLogin then sends the login request, sets
 * m_bResult and m_sError, and fills the public fields from Record elements. onPostExecute posts
 * message 0 to the handler, after which the caller reads GetResult, GetError and those fields.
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
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoginTask extends AsyncTask<String, Integer, Long>
{
	private String				m_sError = "";		//Error message
	private boolean				m_bResult = false;

	/**
	 * Public outputs filled by DoLogin from the reply; each keeps its previous value when the
	 * matching element is absent.
	 */
	public String				m_sUserID = "";
	/**
	 * Becomes true only when a Record's conference flag element reads exactly 1.
	 */
	public boolean				m_bConference = false;
	public String				m_sKeyURL = "";
	public String				m_sCourseURL = "";
	public String				m_sFolderURL = "";
	public String				m_sAMUniqueCode = "";
	private Handler				m_handler = null;
	private Context				m_context = null;

	private GrobalParams		m_Params = null;

	public LoginTask()
	{
	}

	@Override
	protected Long doInBackground(String... params)
	{
		// Arguments are positional: host, login type, company id, user name and password.
		String	sHost = params[0];
		String	sLoginType = params[1];
		String	sCompanyID = params[2];
		String	sUserName = params[3];
		String	sPassword = params[4];

        m_Params = GrobalParams.GetInstance();

        // Example: if the http request yields no stream, GetProtocol returns -1 and https is
        // tried; a reply of RetCode 3 there sets ProtocolType to 3, so DoLogin uses https. If both
        // attempts return -1, the value becomes 0, which DoLogin treats as http.
        m_Params.ProtocolType = GetProtocol(sHost, false);
        if (m_Params.ProtocolType == -1)
        {
            m_Params.ProtocolType = GetProtocol(sHost, true);
        }
        if (m_Params.ProtocolType == -1)
        {
            m_Params.ProtocolType = 0;
        }

		m_bResult = DoLogin(sHost, sLoginType, sCompanyID, sUserName, sPassword);
		
		return Long.valueOf(0);
	}

	public void SetHandler(Handler handler)
	{
		m_handler = handler;
	}
	
	public void SetContext(Context context)
	{
		m_context = context;
	}

	@Override
	protected void onPostExecute(Long result) 
	{
		// Runs on the UI thread; SetHandler must precede execute, and the message carries no
		// outcome.
		Message msg = m_handler.obtainMessage();
		msg.what = 0;
		m_handler.sendMessage(msg);
	}
	
	@Override
	protected void onPreExecute() 
	{
	}

	public boolean GetResult()
	{
		return m_bResult;
	}

	public String GetError()
	{
		return m_sError;
	}

	// returns -1 when the server cannot be reached or no protocol type could be read
	private int GetProtocol(String sSite, boolean bHttps)
    {
        int     nResult = -1;
        String  sHeader = "http://";
        if (bHttps) {
            sHeader = "https://";
        }

        String sURL = sHeader + sSite + "/oblerex-idm/v7/ci/default.asp";

		// Only the function id is sent, so no account data is needed to learn the protocol type.
		String sSubURL = "functionid=get_protocol_type";

        InputStream inStream = Tools.sendGetRequest2(sURL, sSubURL);
        if (null == inStream) {
            return nResult;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // reject DTDs where the parser supports it, to keep external entities out
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        //parse
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inStream);
            Element root = doc.getDocumentElement();
            Node field = root.getFirstChild();
            for (; field != null; field = field.getNextSibling()) {
                if (field.getNodeName().compareToIgnoreCase("RetCode") == 0) {
                    String sCode = field.getTextContent();
                    try {
                        // Returning here still runs the finally block and closes the stream; the
                        // first RetCode that parses as an int wins, for example "3" gives 3.
                        return Integer.parseInt(sCode);
                    }
                    catch (NumberFormatException e) {
                        // A non-numeric RetCode is logged and the scan goes on to later siblings;
                        // if none parses, -1 is returned.
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                inStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return nResult;
    }

	public boolean DoLogin(String sSite, String sLoginType, String sCompanyID, String sUserName, String sPassword)
	{
		String	sHeader = "http://";
        // protocol types 1 and 3 use https
        if (1 == m_Params.ProtocolType) {
            sHeader = "https://";
        }
		else if (3 == m_Params.ProtocolType) {
			sHeader = "https://";
		}

		// Any ProtocolType other than 1 and 3, such as 0 or 2, gives http here.
		String sURL = sHeader + sSite + "/oblerex-idm/v7/ci/default.asp";

        Hashtable<String, String> postDataParams;
        postDataParams = new Hashtable<String, String>();

        postDataParams.put("functionid", "login");
        postDataParams.put("usertype", "author");
        // Hashtable.put throws NullPointerException on a null value, so all five arguments must be
        // non-null; the login type is sent in lower case, for example "ABC" becomes "abc".
        postDataParams.put("groupid", URLEncoder.encode(sCompanyID));
        postDataParams.put("username", URLEncoder.encode(sUserName));
        postDataParams.put("password", sPassword);
		postDataParams.put("logintype", sLoginType.toLowerCase());
		postDataParams.put("nocourse", "1");

        String sSubURL = Tools.paramsToString(postDataParams);

		// Set before the request so that a null stream, a caught parse error, or a reply with
		// neither RetCode nor LoginErrorCode reports a connection failure.
		m_sError = m_context.getString(R.string.connect_failed);
		
		m_bResult = false;

        InputStream  inStream = Tools.sendGetRequest2(sURL, sSubURL);
        if (null == inStream) {
        	return m_bResult;
        }

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // reject DTDs where the parser supports it, to keep external entities out
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        //parse
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inStream);
            Element root = doc.getDocumentElement();

 			Node field = root.getFirstChild();
 			boolean bResult = false;
            for (; field != null; field = field.getNextSibling()) {
            	if (field.getNodeName().compareToIgnoreCase("RetCode") == 0) {
            		String sCode = field.getTextContent();
            		// Compared exactly, without trimming; any other RetCode text gives the generic
            		// failure message.
            		if (sCode.compareToIgnoreCase("1") == 0) {
						bResult = true;
					}
					else {
					 	m_sError = m_context.getString(R.string.login_failed);
					}
				}
				else if (field.getNodeName().compareToIgnoreCase("LoginErrorCode") == 0) {
					// Siblings are processed in document order, so a LoginErrorCode after RetCode
					// replaces its text. Codes 1, 2 and 3 pick the company, user and password
					// messages; other values keep the message already set.
					if (field.getTextContent().compareToIgnoreCase("0") == 0) {
						m_sError =  m_context.getString(R.string.login_failed);
					}
					else if (field.getTextContent().compareToIgnoreCase("1") == 0) {
						m_sError = m_context.getString(R.string.login_failed_company);
					}
					else if (field.getTextContent().compareToIgnoreCase("2") == 0) {
						m_sError = m_context.getString(R.string.login_failed_user);
					}
					else if (field.getTextContent().compareToIgnoreCase("3") == 0) {
						m_sError = m_context.getString(R.string.login_failed_password);
					}
				}
				else if (field.getNodeName().compareToIgnoreCase("Records") == 0) {
					// Each Record child of Records is scanned in turn; when several are present,
					// later ones overwrite the public fields set by earlier ones.
					NodeList nodelists = field.getChildNodes();
					int nNodeCount = nodelists.getLength();
					for (int i = 0; i < nNodeCount; i++) {
						Node nd = nodelists.item(i);
						if (nd.getNodeName().compareToIgnoreCase("Record") == 0)
						{
							NodeList recordNodes = nd.getChildNodes();
							int nCount = recordNodes.getLength();
							for (int n = 0; n < nCount; n++) {
								Node recNd = recordNodes.item(n);
								if (recNd.getNodeName().compareToIgnoreCase("IsAcuConference") == 0) {
									// Any value other than exactly 1 clears bResult as it stands
									// at this point and reports the privilege error, so a RetCode
									// of 1 seen earlier no longer counts.
									if (recNd.getTextContent().compareToIgnoreCase("1") == 0) {
										m_bConference = true;
									}
									else {
										bResult = false;
										m_sError = m_context.getString(R.string.wrong_privilege);
									}
								}
								else if (recNd.getNodeName().compareToIgnoreCase("UserID") == 0) {
									m_sUserID = recNd.getTextContent();
								}
								else if (recNd.getNodeName().compareToIgnoreCase("LMS") == 0) {
									// Only the four named children of LMS are copied; other
									// children are ignored.
									NodeList lmsNdes = recNd.getChildNodes();
									int lmsCount = lmsNdes.getLength();
									for (int j = 0; j < lmsCount; j++)
									{
										Node LMSNd = lmsNdes.item(j);
										if (LMSNd.getNodeName().compareToIgnoreCase("GetKeyURL") == 0) {
											m_sKeyURL = LMSNd.getTextContent();
										}
										else if (LMSNd.getNodeName().compareToIgnoreCase("GetUserCourseListURL") == 0) {
											m_sCourseURL = LMSNd.getTextContent();
										}
										else if (LMSNd.getNodeName().compareToIgnoreCase("GetCourseFolderListURL") == 0) {
											m_sFolderURL = LMSNd.getTextContent();
										}
										else if (LMSNd.getNodeName().compareToIgnoreCase("AMUniqueCode") == 0) {
											m_sAMUniqueCode = LMSNd.getTextContent();
										}
									}
								}
							}
						}
					}
				}
			}

            // m_bResult was cleared before the request, so it becomes true only when bResult is
            // still true after the whole scan.
            if (bResult)
            {
                m_bResult = bResult;
            }
        } 
        catch (ParserConfigurationException e) {
			e.printStackTrace();
		}  
        catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
        catch (SAXException e) {
			e.printStackTrace();
		}  
        catch (IOException e) {
			e.printStackTrace();
		}
        finally {
			try {
				// Runs on every path out of the try, so the stream is closed even after a caught
				// parse error.
				inStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return m_bResult;
	}

}
