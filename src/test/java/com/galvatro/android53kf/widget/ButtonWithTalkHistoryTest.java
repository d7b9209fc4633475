/*
 * Builds the widget straight from an attribute set and checks that each styled attribute takes
 * effect. The text becomes the label, show_icon false hides the icon, and editable false disables
 * the field so getText returns the hint. text_size 4 limits the field to 4 characters.
 */
package com.galvatro.android53kf.widget;

import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvatro.android53kf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ButtonWithTalkHistoryTest {

	@Test
	public void readsItsStyledAttributesByIndex() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "客户名称")
				.addAttribute(R.attr.hint, "请输入")
				.addAttribute(R.attr.show_icon, "false")
				.addAttribute(R.attr.editable, "false")
				.addAttribute(R.attr.text_size, "4")
				.build();
		// The application context is enough, because no activity is needed.
		ButtonWithTalkHistory button = new ButtonWithTalkHistory(RuntimeEnvironment.getApplication(), attrs);

		assertEquals("客户名称", ((TextView) button.findViewById(R.id.item_buttonwithtalkhistory_before_tv)).getText().toString());
		// The icon is INVISIBLE rather than GONE, so it still takes up layout space.
		assertEquals(View.INVISIBLE, button.findViewById(R.id.item_buttonwithtalkhistory_imgv).getVisibility());
		EditText field = (EditText) button.findViewById(R.id.item_buttonwithtalkhistory_tv);
		// read-only: the hint becomes the content
		assertFalse(field.isEnabled());
		assertEquals("请输入", button.getText());
		// the length filter comes from text_size
		field.setEnabled(true);
		field.setText("123456");
		// Six typed characters are cut to "1234" by the length filter of 4.
		assertEquals("1234", button.getText());
	}
}
