/*
 * Shows EnterPlayerNumberDialog over a bare AppCompatActivity and checks that its tag button
 * follows the text field and passes the entered number to the listener. The activity is themed,
 * resumed and given a toolbar. Then the dialog is shown and the looper idled, so its view exists
 * before the field and button are looked up.
 */
package com.syvonex.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.button.MaterialButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EnterPlayerNumberDialogTest {
    @Test
    public void theTagButtonIsEnabledOnlyWithTextAndHandsOnTheNumber() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before create, so the activity is built with it.
        activity.setTheme(R.style.AppTheme_NoActionBar);
        controller.create().start().resume();
        // The dialog makes the host's toolbar its action bar.
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        activity.setContentView(toolbar);

        // A one-element array lets the lambda write the number; -1 marks that the listener was
        // never called.
        int[] entered = {-1};
        EnterPlayerNumberDialog dialog = new EnterPlayerNumberDialog();
        dialog.setListener(number -> entered[0] = number);
        dialog.show(activity.getSupportFragmentManager(), "EnterPlayerNumberFragment");
        // Idling runs the pending fragment transaction, so requireView below finds the dialog's
        // view.
        shadowOf(Looper.getMainLooper()).idle();

        EditText field = dialog.requireView().findViewById(R.id.field_enter_player_number);
        MaterialButton button = dialog.requireView().findViewById(R.id.tag_player_button);
        assertFalse(button.isEnabled());
        field.setText("12");
        assertTrue(button.isEnabled());
        field.setText("");
        assertFalse(button.isEnabled());

        // Eleven digits, above the int maximum of 2147483647, must not reach the listener even
        // though the field holds text.
        field.setText("12345678901");
        button.performClick();
        assertEquals(-1, entered[0]);
        field.setText("12");
        button.performClick();
        assertEquals(12, entered[0]);
    }
}
