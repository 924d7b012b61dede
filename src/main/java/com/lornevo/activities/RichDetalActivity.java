/*
 * Shows the parts of a rich topic, passed in the "sortRichTopic" extra, as one list: text, then
 * location, then images, then videos. Tapping an image or video opens its file from local storage
 * only if that file is already there. Tapping a location hands its coordinates and name to the
 * system location call. The storage paths and the node list are set up before the list view,
 * because the adapter and the click handler read them.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.ui.adapter.RichNodeAdapter;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RichDetalActivity extends BaseActivity{
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	private ListView listView;
	private RichNodeAdapter adapter;
	private List<Node> list;
	private String imageStorePath;
	private String videoStorePath;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.rich_detail_list);
		
		// When the extra is missing, initData adds nothing and list stays null.
		SortRichTopic sortRichNode = (SortRichTopic) getIntent().getSerializableExtra("sortRichTopic");
		imageStorePath = DataUtil.getImagePath(Utils.getSDAbsPath());	
		videoStorePath = DataUtil.getVedioPath(Utils.getSDAbsPath());
		initData(sortRichNode);
		initActionBar();
		initListView();
	}
	
	/**
	 * Shows a custom back arrow for up navigation over the styled background and hides the app
	 * icon.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		
        if (actionBar != null) {
        	//显示返回图标
            actionBar.setDisplayHomeAsUpEnabled(true);
        	//设置ActionBar的背景图
        	ActionBarUtil.setBackgroundDrawable(actionBar, RichDetalActivity.this);
            //设置“返回”的图片
        	ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar , R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
        }
	}
	
	private void initListView(){
		listView = (ListView) findViewById(R.id.listView);
		adapter = new RichNodeAdapter(this ,handler, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// pos indexes list directly, which the adapter was built from, so list order must
				// not change after setup.
				Node node = list.get(pos);
				if("image".equals(node.getType())){
					ImageNode imageNode = (ImageNode)node;
					// The cached file is named after the resource id with a .jpg suffix in the
					// image directory; nothing happens when it has not been downloaded.
					String imgPath = imageStorePath + imageNode.getResourceId() + ".jpg";
					if(Utils.isFileIsExist(imgPath)){
						DataUtil.call4MyImageViewer(RichDetalActivity.this, imgPath);
					}
					
				}else if("video".equals(node.getType())){
					VideoNode videoNode = (VideoNode)node;
					String videoPath = videoStorePath + videoNode.getResourceId() + ".mp4";
					if(Utils.isFileIsExist(videoPath)){
						Utils.call4SysOpenFile(RichDetalActivity.this, videoPath);
					}
				}else if("location".equals(node.getType())){
					LocationNode locationNode = (LocationNode)node;
					Utils.call4SysLocation(RichDetalActivity.this, locationNode.getLatitude(), locationNode.getLongitude(), locationNode.getName());
				}
			}
		});
	}
	
	/**
	 * The text node is added only when it has text, and the location only when its latitude is
	 * set. Null or empty image and video lists add nothing.
	 */
	private void initData(SortRichTopic sortRichTopic) {
		if(sortRichTopic != null){
			list = new ArrayList<Node>();
			if(sortRichTopic.getTextNode() != null && sortRichTopic.getTextNode().getText() != null){
				list.add(sortRichTopic.getTextNode());
			}
			if(sortRichTopic.getLocaitonNode() != null && sortRichTopic.getLocaitonNode().getLatitude() != null){
				list.add(sortRichTopic.getLocaitonNode());
			}
			if(sortRichTopic.getImageList() != null && sortRichTopic.getImageList().size() > 0){
				for(ImageNode imageNode : sortRichTopic.getImageList()){
					list.add(imageNode);
				}
			}
			if(sortRichTopic.getVideoList() != null && sortRichTopic.getVideoList().size() > 0){
				for(VideoNode videoNode : sortRichTopic.getVideoList()){
					list.add(videoNode);
				}
			}
		}
	}
	

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
	}
	 
}
