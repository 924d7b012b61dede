/*
 * Maps a sticker suit between the StickerSuit model, a ContentValues row for writing and a Cursor
 * row for reading. Writes go through fromStickerSuit and then toContentValues; reads go through
 * fromCursor and then toStickerSuit. Only fromCursor fills sortList, by parsing the stored
 * stickers JSON array into StickerSortInfo entries keyed by their id.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.StickerSortInfo;
import com.lornevo.data.StickerSuit;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.util.SortedMap;

public class StickerSuitDAOObject extends DAOObject
{
	
	private String						id;
	private String						title;
	private String						desc;
	private String						thumbnail;
	private Long 						zipSize;
	private String 						zipRid;
	private boolean 					isMine =false;
	private String 						stickersJson;
	
	/**
	 * Filled only by fromCursor and handed to the model in toStickerSuit; nothing here clears it,
	 * so loading two rows into one object puts both rows' entries in one map.
	 */
	private SortedMap<String, StickerSortInfo> sortList = new SortedMap<String, StickerSortInfo>();
	
	@Override
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		// ID is always written; the other text and number columns are added only when non-null, so
		// a null field is left out of the row rather than written as NULL.
		values.put( StickerSuitDAO.FIELD_ID, getId() );
		if ( title != null )
		{
			values.put( StickerSuitDAO.FIELD_TITLE, title );
		}
		if ( desc != null )
		{
			values.put( StickerSuitDAO.FIELD_DESC, desc );
		}
		if ( thumbnail != null )
		{
			values.put( StickerSuitDAO.FIELD_THUMBNAIL, thumbnail );
		}
		if ( zipSize != null )
		{
			values.put( StickerSuitDAO.FIELD_ZIPSIZE, zipSize );
		}
		if ( zipRid != null )
		{
			values.put( StickerSuitDAO.FIELD_ZIPRID, zipRid );
		}
		
		if ( stickersJson != null )
		{
			values.put( StickerSuitDAO.FIELD_STICKERS, stickersJson );
		}
		// mine is always written, as 1 or 0, because the boolean has no null state.
		values.put( StickerSuitDAO.FIELD_MINE, isMine ? 1 : 0);
		return values;
	}
	
	@Override
	public void fromCursor( Cursor cursor )
	{
		setId( cursor.getString( cursor.getColumnIndex( StickerSuitDAO.FIELD_ID ) ) );
		
		title = cursor.getString( cursor.getColumnIndex( StickerSuitDAO.FIELD_TITLE ) );
		desc = cursor.getString( cursor.getColumnIndex( StickerSuitDAO.FIELD_DESC ) );
		thumbnail = cursor.getString( cursor.getColumnIndex( StickerSuitDAO.FIELD_THUMBNAIL ) );
		zipRid = cursor.getString( cursor.getColumnIndex( StickerSuitDAO.FIELD_ZIPRID ) );
		zipSize = cursor.getLong( cursor.getColumnIndex( StickerSuitDAO.FIELD_ZIPSIZE ));
	
		int mineValue = cursor.getInt(cursor.getColumnIndex( StickerSuitDAO.FIELD_MINE ));
		// Only a stored value of exactly 1 counts as mine; 0 or any other integer reads as false.
		isMine = mineValue == 1 ? true : false;
		
		stickersJson = cursor.getString( cursor.getColumnIndex( StickerSuitDAO.FIELD_STICKERS ));
		// The stickers text is parsed with Gson; if the top level is not an array it is ignored,
		// and each array element must be a JSON object for getAsJsonObject to succeed.
		if (stickersJson != null) {
			JsonParser jsonParser = new JsonParser();
			JsonElement e = jsonParser.parse(stickersJson);
			if (e != null && e.isJsonArray()) {
				JsonArray array = e.getAsJsonArray();

				for(int i=0; i < array.size(); i++) {
					JsonElement arrayElement = array.get(i);
					StickerSortInfo ssi = new StickerSortInfo();
					ssi.fromJsonObject(arrayElement.getAsJsonObject());
					// Each sort entry is stamped with this row's suit id, which was set from the
					// ID column at the start, so the id must be read before this loop runs.
					ssi.setSuitId(id);
					sortList.put(ssi.getId(), ssi);
				}
			}
		}
		
	}

	/**
	 * Copies every scalar field from the model but not its sort list, so sortList keeps whatever
	 * this object held before.
	 */
	public void fromStickerSuit(StickerSuit ss)
	{
		setId( ss.getId() );
		title = ss.getTitle();
		desc = ss.getDesc();
		thumbnail = ss.getThumbnail();
		zipRid = ss.getZipRid();
		zipSize = ss.getZipSize();
		isMine = ss.isMine();
		stickersJson = ss.getStickersJson();
	}
	
	public StickerSuit toStickerSuit()
	{
		StickerSuit ss = new StickerSuit();
		ss.setId( getId() );
		ss.setTitle( title );
		ss.setDesc( desc );
		ss.setThumbnail( thumbnail );
		ss.setZipRid( zipRid );
		ss.setZipSize( zipSize);
		ss.setMine( isMine );
		ss.setStickersJson( stickersJson);
		// Passes this object's sortList to the model; it has entries only if fromCursor ran on
		// this object.
		ss.setSortList(sortList);
		return ss;
	}
	

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public void setId( String id )
	{
		this.id = id;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail( String thumbnail )
	{
		this.thumbnail = thumbnail;
	}

	@Override
	public String getNullField()
	{
		return StickerSuitDAO.FIELD_TITLE;
	}

	@Override
	public String getIdField()
	{
		return StickerSuitDAO.FIELD_ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getZipSize() {
		return zipSize;
	}

	public void setZipSize(Long zipSize) {
		this.zipSize = zipSize;
	}

	public String getZipRid() {
		return zipRid;
	}

	public void setZipRid(String zipRid) {
		this.zipRid = zipRid;
	}

	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public String getStickersJson() {
		return stickersJson;
	}

	public void setStickersJson(String stickersJson) {
		this.stickersJson = stickersJson;
	}
}
