package com.leaf.app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The assistant, its query answered by the agent stand-in from the seeded intents. */
@RunWith(RobolectricTestRunner.class)
public class LeiaTest extends AppTest {

	@Test
	public void typedQuestionGetsTheMatchingIntentsAnswerAndImages() throws Exception {
		// Alice has the assistant (enable_ai): its tile on the home opens it.
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		View tile = LeafUI.getViewsByTag((ViewGroup) home.findViewById(R.id.root), "onclick_ai").get(0);
		assertTrue(tile.isShown());
		tile.performClick();
		final LeiaActivity leia = startNext(home);
		final LinearLayout ll = leia.findViewById(R.id.ll);

		leia.findViewById(R.id.keyboardimg).performClick();
		EditText edittext = leia.findViewById(R.id.edittext);
		edittext.setText("Which facilities do we have?");
		edittext.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> ll.findViewWithTag("response") != null);
		// The question, the answer's speech (no display text), and the gallery of its images.
		assertTrue(texts(ll).containsAll(Arrays.asList("Which facilities do we have?", "Northwind Homes has a swimming pool, a gym and a function hall.")));
		assertTrue(ll.getChildCount() > 2);

		edittext.setText("When is the management office open?");
		edittext.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> texts(ll).contains("Management office: 9am - 6pm, Mon - Fri"));
		assertEquals(Arrays.asList("When is the management office open?", "Management office: 9am - 6pm, Mon - Fri"), texts(ll));

		// Common words alone match no intent.
		edittext.setText("What is the weather like today?");
		edittext.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> texts(ll).contains("Sorry, I didn't get that. Could you say it again?"));
	}
}
