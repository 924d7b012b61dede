/*
 * Probes a server address in the background to find the protocol type it reports, trying HTTP
 * first and then HTTPS. doInBackground stores the reported number in the shared GrobalParams
 * singleton's ProtocolType, which the room tasks later read to pick their URL scheme. It also
 * records whether either probe succeeded. onPostExecute then posts message 0 to the handler, and
 * the outcome is read through GetResult, so SetHandler must be called before execute.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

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

public class CheckServerTask extends AsyncTask<String, Integer, Long> {
	private boolean m_bResult = false;
	private Handler m_handler = null;
	private Context m_context = null;
	private GrobalParams m_Settings = null;

	@Override
	protected Long doInBackground(String... params) {
		// params[0] is only the host part; GetProtocol adds the scheme and the fixed path.
		String sURL = params[0];
		m_Settings = GrobalParams.GetInstance();
		m_Settings.ProtocolType = GetProtocol(sURL, false);
		if (m_Settings.ProtocolType == -1) {
			// HTTPS is tried only when the HTTP probe yields -1, so a server that answers over
			// HTTP is never probed over HTTPS.
			m_Settings.ProtocolType = GetProtocol(sURL, true);
		}
		if (m_Settings.ProtocolType == -1) {
			// When both probes fail, ProtocolType falls back to 0, which the room tasks treat as
			// plain HTTP.
			m_Settings.ProtocolType = 0;
			m_bResult = false;
		} else {
			m_bResult = true;
		}
		return (long) 0;
	}

	public void SetHandler(Handler handler) {
		m_handler = handler;
	}

	public void SetContext(Context context) {
		m_context = context;
	}

	protected void onPostExecute(Long result) {
		Message msg = m_handler.obtainMessage();
		msg.what = 0;
		m_handler.sendMessage(msg);
	}

	public boolean GetResult() {
		return m_bResult;
	}

	// Asks the server for its protocol type; returns -1 when it cannot be read.
	private int GetProtocol(String url, boolean https) {
		String sURL = "http://";
		if (https) {
			sURL = "https://";
		}
		sURL += url;
		sURL += "/oblerex-idm/v7/ci/default.asp";
		InputStream instream = Tools.sendGetRequest2(sURL,
				"functionid=get_protocol_type");
		if (instream == null) {
			return -1;
		}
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

			while (nd != null) {
				// Only direct children of the root element are scanned. The first RetCode whose
				// text parses as an integer is returned, and an unparseable one is skipped, so a
				// later RetCode can still match.
				if (nd.getNodeName().compareToIgnoreCase("RetCode") == 0) {
					String cs = nd.getTextContent();
					try {
						int n = Integer.parseInt(cs);
						return n;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				nd = nd.getNextSibling();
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
		return -1;
	}

	@Override
	protected void onPreExecute() {
	}
}
