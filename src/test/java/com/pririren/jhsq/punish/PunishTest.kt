/*
 * These Robolectric tests drive the punishment screen and the wuss-out certificate through their
 * views, as a user would. AppRule resets the app, logs in and polls for asynchronous results.
 * AppRule.follow checks which activity was started next, so each step of a flow starts from the
 * screen the previous one opened. Expected texts come from the Defaults stub, the current date and
 * the values typed in. PunishActivity is started with no extras, as the home menu starts it.
 */
package com.pririren.jhsq.punish

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pririren.jhsq.AppRule
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.stub.Defaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Punishments and the wuss-out certificate, opened as the home menu opens them (no extras). */
@RunWith(RobolectricTestRunner::class)
class PunishTest {
    @Before
    fun setUp() {
        // The app state is reset before logging in, so every test starts signed in on a clean
        // slate.
        AppRule.setUp()
        AppRule.login()
    }

    /**
     * Reads the drawn punishment text from a punishment dialog.
     */
    private fun talk(d: Dialog) = d.findViewById<TextView>(R.id.talk).text.toString()

    @Test
    fun rulesThenEachKindDrawsAPunishmentAndAnotherTheDrinkLeadsToWussOutAndAgainLeaves() {
        val a = Robolectric.buildActivity(PunishActivity::class.java).setup().get()
        // Reading punishTypeBean throws until it has been set, so runCatching turns that read into
        // a poll for the loaded list of kinds.
        AppRule.waitFor { runCatching { a.punishTypeBean }.isSuccess }
        a.findViewById<View>(R.id.rule).performClick()
        AppRule.waitFor { (ShadowDialog.getLatestDialog() as? RuleDialog)?.isShowing == true }
        // The expected rules text is each rule followed by a newline, joined together: for ["a",
        // "b"] the dialog must show "a\nb\n".
        assertEquals(Defaults.rules["真心话大冒险"]!!.joinToString("") { it + "\n" },
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hint).text)

        // The index pairs each button with Defaults.punishTypes[i], so this button order must
        // match the order of that list.
        for ((i, id) in listOf(R.id.redpackage, R.id.drink, R.id.realtalk, R.id.risk).withIndex()) {
            a.findViewById<View>(id).performClick()
            val d = ShadowDialog.getLatestDialog()
            val kind = Defaults.punishTypes[i].third
            AppRule.waitFor { talk(d) in kind }
            // Blanks the drawn text before change is tapped, so the next check looks at what
            // change writes there rather than at the first draw.
            d.findViewById<TextView>(R.id.talk).text = ""
            d.findViewById<View>(R.id.change).performClick()
            AppRule.waitFor { talk(d) in kind }
            // Only the drink dialog is checked for the rensong button, which must open the
            // wuss-out screen.
            if (id == R.id.drink) {
                d.findViewById<View>(R.id.rensong).performClick()
                AppRule.follow(a, WussOutActivity::class.java)
            }
            d.findViewById<View>(R.id.close).performClick()
            assertFalse(d.isShowing)
        }
        // After all four dialogs are closed, again finishes the punishment screen.
        a.findViewById<View>(R.id.again).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun aKindTappedWhileItsListHasNotComeOpensItsDialogWithoutACrash() {
        // Port 1 on the local host refuses the connection, so the list of kinds never arrives
        // before the tap.
        Config.HJSQ = "http://127.0.0.1:1/"   // the list of kinds fails to come
        val a = Robolectric.buildActivity(PunishActivity::class.java).setup().get()
        a.findViewById<View>(R.id.redpackage).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun confirmWorksOnlyWithAllFourFieldsAndShowsTheCertificate() {
        val a = Robolectric.buildActivity(WussOutActivity::class.java).setup().get()
        val confirm = a.findViewById<View>(R.id.confirm)
        val c = Calendar.getInstance()
        // The time field is prefilled with today's date. Calendar.MONTH counts from zero, hence
        // the +1: 1 May 2024 gives "2024年05月01日".
        assertEquals("%d年%02d月%02d日".format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
            a.findViewById<EditText>(R.id.timeinput).text.toString())
        assertFalse(confirm.isEnabled)
        val fields = listOf(R.id.finput to "张三", R.id.yinput to "李四", R.id.numinput to "3")
        // The check runs before each entry, so confirm stays disabled with zero, one or two of
        // these fields set and the time field prefilled.
        for ((id, text) in fields) {
            assertFalse(confirm.isEnabled)
            a.findViewById<EditText>(id).setText(text)
        }
        assertTrue(confirm.isEnabled)
        // Emptying any one required field disables confirm again, and restoring it re-enables it.
        for (id in listOf(R.id.yinput, R.id.timeinput)) {
            val f = a.findViewById<EditText>(id)
            val old = f.text.toString()
            f.setText("")
            assertFalse(confirm.isEnabled)
            f.setText(old)
            assertTrue(confirm.isEnabled)
        }
        a.findViewById<EditText>(R.id.timeinput).setText("五一")   // no 年/月/日 in it: the certificate still opens
        confirm.performClick()
        AppRule.follow(a, WussConfirmActivity::class.java)
        // A date with 年, 月 and 日 is split into its parts on the certificate: "2024年5月1日" gives
        // 2024, 5 and 1.
        a.findViewById<EditText>(R.id.timeinput).setText("2024年5月1日")
        confirm.performClick()
        val cert = AppRule.follow(a, WussConfirmActivity::class.java)
        assertEquals(listOf("张三", "李四", "3", "2024", "5", "1"),
            listOf(R.id.fname, R.id.yname, R.id.num, R.id.year, R.id.month, R.id.date).map { cert.findViewById<TextView>(it).text.toString() })
    }
}
