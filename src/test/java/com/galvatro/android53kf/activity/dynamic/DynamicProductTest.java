/*
 * Robolectric tests of the product detail screen reached from the 动态 tab. The @Before serves two
 * generated PNGs and pushes product 9002, then waits for its Product row. It opens the tab, taps
 * the only news row and builds DynamicProduct from the started intent, keeping the review list in
 * a field. The tests check the VDT request, the loaded pictures and reviews, the consult button's
 * target, and the EDT message sent for a new review.
 */
package com.galvatro.android53kf.activity.dynamic;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.contact.ContactCompanyActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product 9002 of stubs/data/news.json (two pictures, two reviews, of company 80011234 that
 * agent1 has not added), pushed without its reviews and opened from the 动态 tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough for the reviews under the pictures and text
public class DynamicProductTest extends SignedInTest {

	private DynamicProduct product;
	private ListView reviews;

	@Before
	public void openThePushedProduct() throws Exception {
		web.put("news/robot1.png", png());
		web.put("news/robot2.png", png());
		chat.pushNews("9002");
		waitUntil(() -> SqlDbMethod.getInstance(app).SelectSQL("select * from Product where dtid='9002'",
				new String[0], new MarketMessage()) != null);
		main.findViewById(R.id.main53kf_tab_dynamic).performClick();
		waitUntil(() -> main.findViewById(R.id.dynamic_list) != null);
		ListView news = (ListView) main.findViewById(R.id.dynamic_list);
		// The single row is the pushed product.
		waitUntil(() -> news.getChildCount() == 1);
		news.performItemClick(news.getChildAt(0), 0, 0);
		product = Robolectric.buildActivity(DynamicProduct.class, shadowOf(app).getNextStartedActivity()).setup().get();
		reviews = (ListView) product.findViewById(R.id.dynamic_product_evaluate_listview);
	}

	private String review(int row) {
		// Child 0 of the list is the refresh header, so review n is child n + 1; review(1) reads
		// child 2.
		return ((TextView) reviews.getChildAt(row + 1).findViewById(R.id.item_evaluatemsg_textv)).getText().toString();
	}

	@Test
	public void showsItsPicturesAndTheReviewsTheServerGivesAndConsultOpensTheCompanyStaff() throws Exception {
		assertEquals("9002", received("VDT").get("dtid").getAsString());
		waitUntil(() -> reviews.getChildCount() == 3); // the refresh header and two reviews
		// The header count matches the two reviews the server gives.
		assertEquals("评价(2)", ((TextView) product.findViewById(R.id.dynamic_product_evaluate_tv)).getText().toString());
		assertEquals("夜间咨询都能及时回复", review(1));
		ViewPager pictures = (ViewPager) product.findViewById(R.id.dynamic_product_img_vp);
		assertEquals(2, pictures.getAdapter().getCount());
		// One page-indicator dot per picture.
		assertEquals(2, ((LinearLayout) product.findViewById(R.id.dynamic_product_point_llayout)).getChildCount());
		waitUntil(() -> pictures.getChildCount() > 0 && ((ImageView) pictures.getChildAt(0)).getDrawable() != null);

		product.findViewById(R.id.dynamic_product_consult_btn).performClick();
		Intent staff = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactCompanyActivity.class.getName(), staff.getComponent().getClassName());
		// Consult opens the staff of the product's company and passes its id under
		// Key_intent_Companyid.
		assertEquals("80011234", staff.getStringExtra("Key_intent_Companyid"));
	}

	@Test
	public void aNewReviewIsSentAndAcknowledged() throws Exception {
		waitUntil(() -> reviews.getChildCount() == 3);
		((EditText) product.findViewById(R.id.evaluate_message_edt)).setText("响应很快{53b#2#}");
		product.findViewById(R.id.evaluate_sendmessage_btn).performClick();

		JsonObject sent = received("EDT");
		assertEquals("响应很快{53b#2#}", sent.get("evaluation").getAsString());
		assertEquals("9002", sent.get("dtid").getAsString());
		// The new review becomes child 3, and its progress bar hides once the server acknowledges
		// it.
		waitUntil(() -> reviews.getChildCount() == 4
				&& reviews.getChildAt(3).findViewById(R.id.item_evaluate_bar).getVisibility() == View.GONE);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The header count goes from 2 to 3 with the new review.
		assertEquals("评价(3)", ((TextView) product.findViewById(R.id.dynamic_product_evaluate_tv)).getText().toString());
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 30 RGB image encoded as PNG with javax.imageio, so the picture loaders
		// receive real image data.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
