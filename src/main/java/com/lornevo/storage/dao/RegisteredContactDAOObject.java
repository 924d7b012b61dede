/*
 * Stores a contact Node under its MSISDN, which also serves as the object's id. The node goes into
 * the row as JSON text plus its name. Reading back parses that JSON and takes the name from the
 * node, not from the NAME column.
 */
package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.data.Contact.Node;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public  class RegisteredContactDAOObject extends DAOObject {
	private String msisdn;
	private Node node;
	private String name;
	
	public String getMsisdn() {
		return msisdn;
	}
	/**
	 * Keeps the id in step with msisdn, matching getIdField, which names MSISDN.
	 */
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
		this.setId(msisdn);
	}
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if(msisdn!=null)
		values.put("MSISDN", msisdn);
		// NAME is written from node.getName(), not from the name field, so calling setName alone
		// does not change the row.
		if(node != null)
		{
			values.put("NODE", node.toJsonObject().toString());
			values.put("NAME", node.getName());
		}
		return values;
	}
	@Override
	public void fromCursor(Cursor cursor) {
		msisdn = cursor.getString(cursor.getColumnIndex("MSISDN"));
		this.setId(msisdn);
		// node is replaced by a new Node even when the column is null, so it is never null after a
		// read.
		node = new Node();
		String json = cursor.getString(cursor.getColumnIndex("NODE"));
		if(json != null)
		{
			JsonElement element = new JsonParser().parse(json);
			if(element != null)
			{
				if(element.isJsonObject())
				{
					node.fromJsonObject(element.getAsJsonObject());
					// name comes only from the parsed node; the NAME column is never read.
					name = node.getName();
				}
			}
		}
	}
	@Override
	public String getIdField() {
		return "MSISDN";
	}
	@Override
	public String getNullField() {
		return "NODE";
	}
	public Node getNode() {
		return node;
	}
	public void setNode(Node node) {
		this.node = node;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
