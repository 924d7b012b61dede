/*
 * Runs a conference server lookup in the background and picks a server for the session.
 * doInBackground asks the given host for a server list (GetServerList) and starts one thread per
 * server. Each thread runs CheckServer and posts message 50 to the inner handler, which records
 * the first server that reports ready. doInBackground polls for that choice, then calls
 * GetGWParams with the chosen server's gateway address and settles m_result.miisip and
 * m_result.mgwip. SetContext and SetHandler must be called before execute, because these methods
 * read m_context and m_handler directly; status codes 41, 42 and 40 go to that outer handler.
 */
package com.oblerex.conference7.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.OPRResult;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.data.ServerProperty;
import com.oblerex.conference7.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OPRTask extends AsyncTask<String,Integer,Long> {
	// 1-成功运行
	private boolean m_bResult = false;
	/**
	 * User-facing error text: set to connect_failed before each request, then replaced by
	 * login_failed when RetCode is not "1", or by no_server_opr when no server is chosen.
	 */
	private String m_sError;
	// handlers
	private Handler m_handler = null;
	private Context m_context = null;
	// global parameters
	private GrobalParams m_Params = null;
	
	/**
	 * Shared output of the whole lookup: GetServerList fills the list and record fields,
	 * GetGWParams adds prefix, gateway and main gateway data, and doInBackground writes the final
	 * main server choice.
	 */
	public OPRResult m_result = new OPRResult();
	
	/**
	 * Copy of m_result.aslist taken before probing; an index into this list is the id each probe
	 * thread reports back.
	 */
	private List<ServerProperty> servers = new ArrayList<ServerProperty>();
	
	/**
	 * One flag per entry of servers, set to true by a probe thread once its check is over, whether
	 * it succeeded or not.
	 */
	private boolean[] bServerChecked;
	/**
	 * Set by the inner handler to end the polling loop in doInBackground; m_serverID stays -1 when
	 * every probe failed.
	 */
	private boolean m_bGotServer = false;
	private int m_serverID = -1;
	
    /**
     * Created when the task is constructed, so it runs on the looper of the constructing thread,
     * and it is the only place m_bGotServer and m_serverID change.
     */
    Handler handler = new Handler() {  
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what){
    		case 50: // get OPR result
    			// arg1 is 1 only when CheckServer read a ready status; the first such message wins
    			// and later successes are ignored.
    			if (msg.arg1 == 1){
    				if (!m_bGotServer){
	    				m_bGotServer = true;
	    				m_serverID = msg.arg2;
    				}
    			}
				else{
					// Check if all servers has been checked
					boolean bAllChecked = true;
					// An empty message 50 has arg1 0 and lands here; every probe ends with one
					// after marking its slot, so the last probe to finish runs this test with all
					// flags set.
					for (int i=0;i<servers.size();i++){
						if (bServerChecked[i] == false){
							bAllChecked = false;
						}
					}
					// With no ready server, m_bGotServer is still set, with id -1, so
					// doInBackground stops polling early instead of waiting the full 60 seconds.
					if (bAllChecked && !m_bGotServer){
						// Server not found.
	    				m_bGotServer = true;
	    				m_serverID = -1;
					}
				}
    			break;
    		}
    	}
    };
    
    /**
     * Holds one server's address, access type, wait time and start delay, plus its index in
     * servers, so each server is probed on its own thread.
     */
    private final class ServerRunnable implements Runnable {
    	private int m_id;
    	private String m_server;
    	private String m_type;
    	private String m_waittime;
    	private String m_delaytime;
    	
    	public ServerRunnable(String server,String type, String waittime,String delaytime, int id) 
    	{
    		m_id = id;
    		m_server = server;
    		m_type = type;
    		m_waittime = waittime;
    		m_delaytime = delaytime;
    	}
	 
    	public void run()
	    {
	       // The delay text is read as milliseconds; a null or non-numeric value makes
	       // Integer.valueOf throw NumberFormatException, which ends the thread before CheckServer
	       // runs.
	       long lDelay = Integer.valueOf(m_delaytime);
		   try {
				// Staggers probe start times by each server's configured delay.
				Thread.sleep(lDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		   CheckServer(m_server,m_type,m_waittime,m_id);
	    }
    }
        
	/**
	 * params holds the host address, the user id sent to the server, and the module name, in that
	 * order. The returned value is always 0; callers read the outcome through GetResult and
	 * GetError.
	 */
	@Override
	protected Long doInBackground(String... params) {
		String sIP = params[0];
		String sHostID = params[1];
		String sModule = params[2];
		
		m_Params = GrobalParams.GetInstance();
	    
	    // The assignment keeps the list request's outcome in m_bResult as well as testing it.
	    if (m_bResult = GetServerList(sIP,sHostID,sModule)){
	    	ReportStatus(41);
	    	
	    	// build server list
	    	servers.clear();
	    	for (int i=0;i<m_result.aslist.size();i++){
	    		servers.add(m_result.aslist.get(i));
	    	}
	    	if (servers.size() == 0){
	    		m_sError = m_context.getString(R.string.no_server_opr);
    			m_bResult = false;
  	    	}else{
		    	// check server timeout
		    	bServerChecked = new boolean[servers.size()];
		    	for (int i=0;i<servers.size();i++){
		        	bServerChecked[i] = false;
		        	new Thread(new ServerRunnable(
		        			servers.get(i).iisip,
		        			servers.get(i).type,
		        			servers.get(i).waittime,
		        			servers.get(i).delaytime,
		        			i)).start();
		    	}
		    	// Polls every 200 ms for at most 60000 ms; for example, if no probe has answered
		    	// after 60 seconds, bTimeOut ends the loop and the error becomes no_server_opr.
		    	long lStartTime = System.currentTimeMillis();
		    	boolean bTimeOut = false;
		    	while( m_bGotServer == false && bTimeOut == false){
		    		try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					long ltime = System.currentTimeMillis();
					if (ltime - lStartTime > 60000){
						bTimeOut = true;
					}
		    	}
		    	if (bTimeOut || m_serverID == -1){
		    		m_sError = m_context.getString(R.string.no_server_opr);
	    			m_bResult = false;
		    	}else{
			    	// get conference parameters
			    	ReportStatus(42);
			    	// Sends the chosen server's gateway address; on success GetGWParams fills
			    	// m_result.mgwip from the reply when the reply has a MainAS/GatewayIP element.
			    	if (m_bResult = GetGWParams(sIP,sModule,servers.get(m_serverID).gwip)){
			    		// Choose mainas
			    		m_result.miisip = "";
			    		// Looks for a listed server whose gateway matches the returned main
			    		// gateway, ignoring case; if several match, the last one wins.
			    		for (int i=0;i<servers.size();i++){
			    			if (servers.get(i).gwip.compareToIgnoreCase(m_result.mgwip) ==0){
			    				m_result.miisip = servers.get(i).iisip;
			    			}
			    		}
			    		// With no match, the main server falls back to the MainAS entry, or to the
			    		// AM entry when MainAS has no address.
			    		if (m_result.miisip.isEmpty()){
			    			if (m_result.mas.iisip.isEmpty()){
			    				m_result.miisip = m_result.am.iisip;
			    				m_result.mgwip = m_result.am.gwip;
			    			}else{
			    				m_result.miisip = m_result.mas.iisip;
			    				m_result.mgwip = m_result.mas.gwip;
			    			}
			    		}
			    	}
		    	}
	    	}
	    }else{
	    	Log.d("OPR","The OPR default result is" + m_bResult);
	    }
		return (long) 0;
	}

	/**
	 * Runs after doInBackground on the UI thread and sends 40 whether the lookup succeeded or
	 * failed.
	 */
	protected void onPostExecute(Long result) {
		ReportStatus(40);
	}
	
	protected void onPreExecute () {
	}
	
    public void SetHandler (Handler handler){
    	m_handler = handler;
    }
    
    public void SetContext (Context context){
    	m_context = context;
    }
    
    /**
     * Sends only the status code in msg.what; the outer handler must call GetResult and GetError
     * for details.
     */
    private void ReportStatus(int status){
    	Message msg = m_handler.obtainMessage();
        msg.what = status;
        m_handler.sendMessage(msg);
    }
    
    public boolean GetResult(){
    	return m_bResult;
    }
    
    public String GetError(){
    	return m_sError;
    }
    
	/**
	 * Requests the server list for a user and module. Protocol types 1 and 3 use https, all others
	 * http. m_sError and m_bResult are preset to a connection failure, so any early exit or parse
	 * exception returns false with connect_failed.
	 */
	public boolean GetServerList (String ip,String userid,String cid){
		String prefix = "http://";
    	if (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1)
    		prefix = "https://";
		String url = prefix + ip;
		url += "/oblerex-idm/v7/ci/default.asp";
		Hashtable<String,String> map = new Hashtable<String,String>();
		
		map.put("functionid","opr_conf");
		map.put("userid", userid);
		map.put("modulename", cid);
		map.put("company", m_Params.Company);
		String param = Tools.paramsToString(map);
		
		m_sError = m_context.getString(R.string.connect_failed);
		m_bResult = false;
		// A null stream means the request itself failed, so the preset connection error stands.
		InputStream in = Tools.sendGetRequest2(url, param);
		if (in == null){
			return m_bResult;
		}
	      
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Makes the parser reject any document that has a DOCTYPE; if the feature is not
			// supported, the exception is printed and parsing goes on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	    DocumentBuilder builder;
	    try {
	      builder = factory.newDocumentBuilder();
	      Document document = builder.parse(in);

	      Element root = document.getDocumentElement();
	      Node node = root.getFirstChild();
	      boolean retcode = false;
	      // Walks only the root element's direct children, matching element names without regard
	      // to case.
	      while(node != null){
	    	  if (node.getNodeName().compareToIgnoreCase("RetCode") == 0){
	    		  // return code
	    		  if (node.getTextContent().compareToIgnoreCase("1") == 0){
	      	          retcode = true;
	      	          // RetCode must come before Records in the reply, since this clear would
	      	          // discard any AS entries parsed earlier.
	      	          m_result.aslist.clear();
	      	      }else{
	    			  m_sError = m_context.getString(R.string.login_failed);
	    			  // This return is inside the try, so the finally block still closes the
	    			  // stream.
	    			  return false;
	    		  }
	    	  }else if (node.getNodeName().compareToIgnoreCase("Records") == 0){
	    		  NodeList records = node.getChildNodes();
	    		  for (int i=0;i<records.getLength();i++){
	    			  if (records.item(i).getNodeName().compareToIgnoreCase("Record") == 0){
	    				  // Ok, found the record, change status
	    				  NodeList fields = records.item(i).getChildNodes();
	    				  RoomProperty room = new RoomProperty();
	    				  room.InitRoom();
	    				  // Scalar fields such as session and amstatus are overwritten by each
	    				  // later Record, while AS entries from all records build up in aslist.
	    				  for (int j=0;j<fields.getLength();j++){
	    					  if (fields.item(j).getNodeName().compareToIgnoreCase("ModuleName") == 0){
	    						  m_result.session = fields.item(j).getTextContent();
	    					  }else if(fields.item(j).getNodeName().compareToIgnoreCase("SessionStatus") == 0){
	    						  m_result.sesisonStatus = fields.item(j).getTextContent();
	    					  }else if(fields.item(j).getNodeName().compareToIgnoreCase("AMStatus") == 0){
	    						  m_result.amstatus = fields.item(j).getTextContent();
	    					  }else if(fields.item(j).getNodeName().compareToIgnoreCase("AM") == 0){
	    						  NodeList amFields = fields.item(j).getChildNodes();
	    						  for (int k=0;k<amFields.getLength();k++){
	    							  if (amFields.item(k).getNodeName().compareToIgnoreCase("IP") == 0){
	    								  m_result.am.iisip = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0){
	    								  m_result.am.gwip = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("AccessType") == 0){
	    								  m_result.am.type = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("WaitTime") == 0){
	    								  m_result.am.waittime = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("DelayTime") == 0){
	    								  m_result.am.delaytime = amFields.item(k).getTextContent();
	    							  }
	    						  }
	    					  }else if(fields.item(j).getNodeName().compareToIgnoreCase("MainAS") == 0){
	    						  NodeList amFields = fields.item(j).getChildNodes();
	    						  for (int k=0;k<amFields.getLength();k++){
	    							  if (amFields.item(k).getNodeName().compareToIgnoreCase("IP") == 0){
	    								  m_result.mas.iisip = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0){
	    								  m_result.mas.gwip = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("AccessType") == 0){
	    								  m_result.mas.type = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("WaitTime") == 0){
	    								  m_result.mas.waittime = amFields.item(k).getTextContent();
	    							  }else if (amFields.item(k).getNodeName().compareToIgnoreCase("DelayTime") == 0){
	    								  m_result.mas.delaytime = amFields.item(k).getTextContent();
	    							  }
	    						  }
	    					  }else if(fields.item(j).getNodeName().compareToIgnoreCase("ASs") == 0){
	    						  NodeList ass = fields.item(j).getChildNodes();
	    						  for (int k=0;k<ass.getLength();k++){
	    							  // Fields missing from an AS element keep ServerProperty's
	    							  // default values.
	    							  if (ass.item(k).getNodeName().compareToIgnoreCase("AS") == 0){
	    								  ServerProperty sp = new ServerProperty();
	    								  NodeList asFields = ass.item(k).getChildNodes();
	    								  for (int l=0;l<asFields.getLength();l++){
	    									  if (asFields.item(l).getNodeName().compareToIgnoreCase("IP") == 0){
	    										  sp.iisip = asFields.item(l).getTextContent();
	    									  }else if (asFields.item(l).getNodeName().compareToIgnoreCase("GatewayIP") == 0){
	    										  sp.gwip = asFields.item(l).getTextContent();
	    									  }else if (asFields.item(l).getNodeName().compareToIgnoreCase("AccessType") == 0){
	    										  sp.type = asFields.item(l).getTextContent();
	    									  }else if (asFields.item(l).getNodeName().compareToIgnoreCase("WaitTime") == 0){
	    										  sp.waittime = asFields.item(l).getTextContent();
	    									  }else if (asFields.item(l).getNodeName().compareToIgnoreCase("DelayTime") == 0){
	    										  sp.delaytime = asFields.item(l).getTextContent();
	    									  }else if (asFields.item(l).getNodeName().compareToIgnoreCase("Priority") == 0){
	    										  sp.priority = asFields.item(l).getTextContent();
	    									  }
	    								  }
	    								  m_result.aslist.add(sp);
	    							  }
	    						  }
	    					  }
	    				  }
	    			  }
	    		  }
	    	  }
	    	  node = node.getNextSibling();
	      }
	      // When amstatus is "1", the AM server is added as the last candidate, so it is probed
	      // along with the listed AS servers.
	      if (retcode){
	    	  if (m_result.amstatus.equals("1")){
	    		  ServerProperty sp = new ServerProperty();
	    		  sp.iisip = m_result.am.iisip;
	    		  sp.gwip = m_result.am.gwip;
	    		  sp.type = m_result.am.type;
	    		  sp.waittime = m_result.am.waittime;
	    		  sp.delaytime = m_result.am.delaytime;
	    		  m_result.aslist.add(sp);
	    	  }
	    	  m_bResult = true;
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
	      try { in.close(); } catch (IOException e) { e.printStackTrace(); }
	    }
	    return m_bResult;
		
	}
	
	/**
	 * Probes one server and reports back through message 50 with arg2 set to id. The path depends
	 * on whether type is "am", ignoring case. The returned value and sError are local; only the
	 * handler messages and the bServerChecked slot reach doInBackground.
	 */
	public boolean CheckServer (String ip,String type,String waittime,int id)
	{
	
		String prefix = "http://";
    	if (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1)
    		prefix = "https://";
		String url = prefix + ip;
		if (type.compareToIgnoreCase("am") ==0)
			url += "/oblerex-idm/v7/ci/default.asp";
		else
			url += "/oblerex-me/v7/ci/default.asp";
		
		Hashtable<String,String> map = new Hashtable<String,String>();
		map.put("functionid","opr_conf_image");
		map.put("waittime", waittime);
		String param = Tools.paramsToString(map);
		String sError = m_context.getString(R.string.connect_failed);
		boolean bResult = false;
		InputStream in = Tools.sendGetRequest2(url, param);
		if (in == null){
			// Even an unreachable server must mark its slot and signal, or the all-checked test
			// could never end the wait early.
			bServerChecked[id] = true;
			handler.sendEmptyMessage(50);
			return bResult;
		}
	      
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	    DocumentBuilder builder;
	    try {
	      builder = factory.newDocumentBuilder();
	      Document document = builder.parse(in);

	      Element root = document.getDocumentElement();
	      Node node = root.getFirstChild();
	      boolean retcode = false;
	      while(node != null){
	    	  if (node.getNodeName().compareToIgnoreCase("RetCode") == 0){
	    		  // return code
	    		  if (node.getTextContent().compareToIgnoreCase("1") == 0){
	      	          retcode = true;
	      	      }else{
	    			  sError = m_context.getString(R.string.login_failed);
	    			  // A rejected reply counts as checked, just like a network failure.
	    			  bServerChecked[id] = true;
	    			  handler.sendEmptyMessage(50);
	    			  return false;
	    		  }
	    	  }else if (node.getNodeName().compareToIgnoreCase("Records") == 0){
	    		  NodeList records = node.getChildNodes();
	    		  for (int i=0;i<records.getLength();i++){
	    			  if (records.item(i).getNodeName().compareToIgnoreCase("Record") == 0){
	    				  // Ok, found the record, change status
	    				  NodeList fields = records.item(i).getChildNodes();
	    				  for (int j=0;j<fields.getLength();j++){
	    					  if (fields.item(j).getNodeName().compareToIgnoreCase("Status") == 0){
	    						  // get status: five '|' separated parts, the first one is the state
	    						  String sParams = fields.item(j).getTextContent();
	    						  // String.split drops trailing empty strings, so "1|a|b|c|d"
	    						  // gives five parts and arg1 1, while "1||||" gives one part and
	    						  // arg1 stays 0.
	    						  String[] parts = sParams.split("\\|");

    	      					  Message msg = handler.obtainMessage();  
    	      					  msg.what = 50;  
    	      					  msg.arg1 = 0;
    	      					  msg.arg2 = id;
	    						  if (parts.length == 5){
	    							  if (parts[0].compareToIgnoreCase("1") == 0){
	    		      					  msg.arg1 = 1;
	    							  }
	    						  }
        	      		          // One message is sent for each Status field found, so a reply
        	      		          // can produce several success or failure messages for the same
        	      		          // id.
        	      		          handler.sendMessage(msg);
	    					  }
	    				  }
	    			  }
	    		  }
	    	  }
	    	  node = node.getNextSibling();
	      }
	      if (retcode){
	    	  bResult = true;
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
	      try { in.close(); } catch (IOException e) { e.printStackTrace(); }
	    }
	    // Reached after parsing, whether it succeeded or threw; the slot is set before the empty
	    // message so the handler sees it as checked.
	    bServerChecked[id] = true;
	    handler.sendEmptyMessage(50);
	    return bResult;
		
	}
	
	/**
	 * Asks the host which gateway to use for the module, given the chosen server's gateway address
	 * as mainas. It fills m_result.prefix, m_result.gwparam and m_result.mgwip from the
	 * first-level fields of each Record. It shares m_sError and m_bResult with GetServerList, so
	 * its outcome replaces the earlier one.
	 */
	public boolean GetGWParams (String ip,String conference,String ias)
	{
	
		String prefix = "http://";
    	if (m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1)
    		prefix = "https://";
		String url = prefix + ip;
		url += "/oblerex-idm/v7/ci/default.asp";
		
		Hashtable<String,String> map = new Hashtable<String,String>();
		map.put("functionid","choose_main_as");
		map.put("modulename", conference);
		map.put("mainas", ias);
		String param = Tools.paramsToString(map);
		m_sError = m_context.getString(R.string.connect_failed);
		m_bResult = false;
		InputStream in = Tools.sendGetRequest2(url, param);
		if (in == null){
			return m_bResult;
		}
	      
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	    DocumentBuilder builder;
	    try {
	      builder = factory.newDocumentBuilder();
	      Document document = builder.parse(in);

	      Element root = document.getDocumentElement();
	      Node node = root.getFirstChild();
	      boolean retcode = false;
	      while(node != null){
	    	  if (node.getNodeName().compareToIgnoreCase("RetCode") == 0){
	    		  // return code
	    		  if (node.getTextContent().compareToIgnoreCase("1") == 0){
	      	          retcode = true;
	      	      }else{
	    			  m_sError = m_context.getString(R.string.login_failed);
	    			  return false;
	    		  }
	    	  }else if (node.getNodeName().compareToIgnoreCase("Records") == 0){
	    		  NodeList records = node.getChildNodes();
	    		  for (int i=0;i<records.getLength();i++){
	    			  if (records.item(i).getNodeName().compareToIgnoreCase("Record") == 0){
	    				  // Ok, found the record, change status
	    				  NodeList fields = records.item(i).getChildNodes();
	    				  for (int j=0;j<fields.getLength();j++){
	    					  if (fields.item(j).getNodeName().compareToIgnoreCase("Prefix") == 0){
	    						  m_result.prefix = fields.item(j).getTextContent();
	    					  }else if (fields.item(j).getNodeName().compareToIgnoreCase("Gateway") == 0){
	    						  m_result.gwparam = fields.item(j).getTextContent();
	    					  }else if(fields.item(j).getNodeName().compareToIgnoreCase("MainAS") == 0){
	    						  NodeList amFields = fields.item(j).getChildNodes();
	    						  for (int k=0;k<amFields.getLength();k++){
	    							  if (amFields.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0){
	    								  // Only GatewayIP is read from MainAS here; if the reply
	    								  // lacks it, mgwip keeps whatever value it held before.
	    								  m_result.mgwip = amFields.item(k).getTextContent();
	    							  }
	    						  }
	    					  }
	    				  }
	    			  }
	    		  }
	    	  }
	    	  node = node.getNextSibling();
	      }
	      if (retcode){
	    	  m_bResult = true;
	    	  // On success, the gateway address that was sent as mainas is stored as myStream.
	    	  m_result.myStream = ias;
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
	      try { in.close(); } catch (IOException e) { e.printStackTrace(); }
	    }
	    return m_bResult;
		
	}
}
