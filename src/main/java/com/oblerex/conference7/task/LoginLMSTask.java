/*
 * Runs a second, module-specific check for a user on a background thread by sending one GET
 * request to the server and reading its XML reply. doInBackground takes five strings and reads the
 * GrobalParams singleton, whose ProtocolType LoginTask stores, then calls DoLoginLMS. DoLoginLMS
 * fills m_bResult and m_sError. onPostExecute then posts message 0 to the handler whatever the
 * outcome, so the receiver must read GetResult and GetError itself.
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
import org.xml.sax.SAXException;

public class LoginLMSTask extends AsyncTask<String, Integer, Long>
{
    private String				m_sError = "";		//Error message
    /**
     * Stays false unless the reply holds a RetCode of exactly 1.
     */
    private boolean				m_bResult = false;
    private Handler				m_handler = null;
    private Context				m_context = null;

    private GrobalParams		m_Params = null;

    public int					m_RoomIndex = 0;

    public LoginLMSTask()
    {
    }

    @Override
    protected Long doInBackground(String... params)
    {
        // Arguments are positional: host, user id, user name, password and module name.
        String	sHost = params[0];
        String	sUserID = params[1];
        String	sUserName = params[2];
        String	sPassword = params[3];
        String	sModuleName = params[4];


        // Must be read before DoLoginLMS, which takes ProtocolType from it to choose the scheme.
        m_Params = GrobalParams.GetInstance();

        m_bResult = DoLoginLMS(sHost, sUserID, sUserName, sPassword, sModuleName);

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
        // Runs on the UI thread; SetHandler and SetContext must both have been called before
        // execute, because the handler here and the context in DoLoginLMS are used without null
        // checks.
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

    public boolean DoLoginLMS(String sSite, String sUserID, String sUserName, String sPassword, String sModuleName)
    {
        String	sHeader = "http://";

        // protocol types 1 and 3 use https
        if (1 == m_Params.ProtocolType) {
            sHeader = "https://";
        }
        else if (3 == m_Params.ProtocolType) {
            sHeader = "https://";
        }
        String sURL = sHeader + sSite + "/oblerex-idm/v7/ci/default.asp";

        Hashtable<String, String> postDataParams = new Hashtable<String, String>();

        // Hashtable.put throws NullPointerException for a null value, so none of the five
        // arguments may be null.
        postDataParams.put("functionid", "check_lms_content_user_right");
        postDataParams.put("userid", sUserID);
        postDataParams.put("lmsuser", URLEncoder.encode(sUserName));
        postDataParams.put("lmspwd", sPassword);
        postDataParams.put("modulename", sModuleName);
        postDataParams.put("moduletype", "acuconference");

        String sSubURL = Tools.paramsToString(postDataParams);

        // Set before the request so that a null stream, a caught parse error, or a reply with
        // neither RetCode nor LoginErrorCode leaves this connection-failed text as the error.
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
            // Only direct children of the root are examined, matched by name case-insensitively;
            // whitespace text nodes are named #text and fall through.
            Node field = root.getFirstChild();
            boolean bResult = false;
            for (; field != null; field = field.getNextSibling()) {
                if (field.getNodeName().compareToIgnoreCase("RetCode") == 0) {
                    String sCode = field.getTextContent();
                    // Text is compared without trimming, so "1" succeeds but " 1" fails; "2" picks
                    // the wrong-company message and anything else the generic failure.
                    if (sCode.compareToIgnoreCase("1") == 0) {
                        bResult = true;
                    }
                    else {
                        if (sCode.compareToIgnoreCase("2") == 0) {
                            m_sError = m_context.getString(R.string.validate_wrongcompany);
                        }
                        else {
                            m_sError = m_context.getString(R.string.login_failed);
                        }
                    }
                }
                else if (field.getNodeName().compareToIgnoreCase("LoginErrorCode") == 0) {
                    // Children are handled in document order, so a later element overwrites an
                    // earlier message. For example, RetCode 0 followed by LoginErrorCode 2 ends
                    // with the wrong-password text; unlisted codes keep the message already set.
                    if (field.getTextContent().compareToIgnoreCase("0") == 0) {
                        m_sError = m_context.getString(R.string.login_failed);
                    }
                    else if (field.getTextContent().compareToIgnoreCase("1") == 0) {
                        m_sError = m_context.getString(R.string.login_failed_user);
                    }
                    else if (field.getTextContent().compareToIgnoreCase("2") == 0) {
                        m_sError = m_context.getString(R.string.login_failed_password);
                    }
                }
            }

            // m_bResult was cleared before the request, so it becomes true only here; a caught
            // exception skips this and keeps it false.
            if (bResult) {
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
                // Runs on every exit from the try, including after a caught parse error.
                inStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return m_bResult;
    }
}
