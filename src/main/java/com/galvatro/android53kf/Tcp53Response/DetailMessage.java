package com.galvatro.android53kf.Tcp53Response;

import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;

/**
 * One element of the PDT detail array: a pushed product ("0") or system message ("1"). It holds
 * the keys of both the Product row and, for products, the ProductDetail row with its comments.
 */
public class DetailMessage {

	private String title;
	private String content;
	private String id;
	private String dtid;
	private String time;
	private Object image;
	private String type;
	private String company_id;
	private String url;
	private Tcp53VDTevaluationResponse[] comment;

	public String getType() {
		return type;
	}

	/**
	 * userid and isread are left for the caller.
	 */
	public static MarketMessage castDetailMessageTomarketMessage(DetailMessage detail) {
		MarketMessage message = new MarketMessage();
		message.setTitle(detail.title);
		message.setContent(detail.content);
		message.setId(detail.id);
		message.setDtid(detail.dtid);
		message.setTime(detail.time);
		message.setImage(detail.image);
		message.setType(detail.type);
		return message;
	}

	/**
	 * userid and isread are left for the caller. The comment array is shared, not copied.
	 */
	public static Tcp53VDTResponse castDetailMessageToTcp53VDTResponse(DetailMessage detail) {
		Tcp53VDTResponse response = new Tcp53VDTResponse();
		response.setTitle(detail.title);
		response.setContent(detail.content);
		response.setDtid(detail.dtid);
		response.setCompany_id(detail.company_id);
		response.setImage(detail.image);
		response.setType(detail.type);
		response.setUrl(detail.url);
		response.setComment(detail.comment);
		return response;
	}
}
