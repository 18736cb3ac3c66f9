/*
 * Runs a timed round for one to six lanes, chosen by the "num" intent extra. onCreate shows the
 * matching box and wires a start button that starts every lane's TimerView, and each lane's tap
 * area stops only its own timer. The shared isPlay1..isPlay6 flags track which lanes are still
 * running, and the playNtime fields hold each lane's computed result. When the last running lane
 * is stopped, the ResultDialog is shown with every result for that count, FreeNumUtils.setNumTime
 * is called with the "intime" key, and click() installs the dialog's restart, close and punish
 * actions. Those actions reset the lane timers and bring the start button back, so a new round can
 * begin without recreating the activity.
 */
package com.pririren.jhsq.intime

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.utils.FreeNumUtils
import kotlinx.android.synthetic.main.activity_in_time.*

class InTimeActivity : AppCompatActivity() {
    var time = 500
    // Lane count read once in onCreate; click() gets its own copy of the value as a parameter
    // rather than reading this field.
    var num = 0
    // Per-lane results for lanes 1..6. Each stop writes only its own lane, so in a multi-lane
    // round the earlier lanes keep their value until the dialog shows. Values from a previous
    // round survive restart, but they are overwritten before the next dialog because every active
    // lane must be stopped first.
    var play1time= 0f
    var play2time = 0f
    var play3time = 0f
    var play4time = 0f
    var play5time = 0f
    var play6time = 0f
    // True from the start tap until that lane's own stop tap. A lane tap while its flag is false
    // is ignored, which blocks taps before start and a second stop of the same lane. Flags above
    // the chosen lane count are never set, so they stay false and do not hold back the all-stopped
    // check.
    var isPlay1 = false
    var isPlay2 = false
    var isPlay3 = false
    var isPlay4 = false
    var isPlay5 = false
    var isPlay6 = false
    // Created once in onCreate and reused across rounds; its button listeners are installed again
    // by click() at the end of every round.
    lateinit var resultDialog: ResultDialog
    // Sets up the screen for one lane count only. After the layout and status bar setup, the
    // intent's count decides which box is shown and which listeners are attached, and no timer
    // runs until the start tap.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_time)
        // Makes the status bar translucent through the StatusBarUtil library, passing an alpha of
        // 0.
        StatusBarUtil.setTranslucent(this,0)
        // The title bar's back control only finishes the activity; no timer is stopped and no
        // result is recorded first.
        titlebar.setBackClick(View.OnClickListener {
            finish()
        })
        // Reads the value stored under "intime_time", which is 0 if nothing has been stored yet.
        val lastTime = Config.sharedPreferences.getLong("intime_time", 0)

        // Passes the current epoch millis and the stored value for the "intime" key to
        // FreeNumUtils before any round can start.
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), lastTime, "intime")
        // Built before the switch because every lane's stop handler and click() refer to it.
        resultDialog = ResultDialog(this,R.style.dialog2)

        // A missing extra gives 0, and any value outside 1..6 matches no branch, so no box is
        // shown and no listeners are installed.
        num =intent.getIntExtra("num",0)
        when(num){
            1 ->{
                // Single lane: the whole onebox is the tap target, and time1 is its timer.
                onebox.visibility = View.VISIBLE
                onebox.setOnClickListener( View.OnClickListener {
                    if (isPlay1){
                        time1.stop()
                        isPlay1 = false
                        // Unlike the multi-lane branches, stopTime is used as it is, without the
                        // (200 - x) / 100 scaling or the stripping of minus signs.
                        play1time = time1.stopTime.toFloat()

                        // With one lane, stopping it ends the round at once, so no all-stopped
                        // check is needed. The dialog is shown first and then filled; the unused
                        // lane slots get empty strings.
                        resultDialog.show()
                        resultDialog.setPlayNum(1,play1time.toString(),"","","","","")
                        // Installs the dialog's restart, close and punish actions for this lane
                        // count and box.
                        click(1,onebox)

                        // Reached once per round, because only the stop that clears the last
                        // running flag gets here and any later taps are ignored.
                        FreeNumUtils.setNumTime("intime")
                    }
                })
               // The start button is shown for the round. Tapping it hides the button, shows the
               // hint and starts the timer; restart or close later bring the button back.
               startD.visibility = View.VISIBLE
                startD.setOnClickListener(View.OnClickListener {
                    // Hiding the start button prevents a second start while the timers run.
                    startD.visibility  = View.GONE
                    clickhint.visibility = View.VISIBLE
                    time1.start()
                    isPlay1 = true
                })
            }
            2 ->{
                twobox.visibility = View.VISIBLE
                // Two lanes: each lane's ConstraintLayout is looked up inside twobox by id and
                // stops only its own timer.
                twobox.findViewById<ConstraintLayout>(R.id.play1).setOnClickListener( View.OnClickListener {
                    if (isPlay1){
                        twobox.findViewById<TimerView>(R.id.onetimer).stop()
                        isPlay1 = false
                        // The result is (200 - stopTime) / 100. For example, stopTime 150 gives
                        // 0.5 and stopTime 250 gives -0.5.
                        play1time = (200f-twobox.findViewById<TimerView>(R.id.onetimer).stopTime)/100

                        // Only the tap that stops the last running lane passes this check. If lane
                        // 2 is still running, lane 1's result is stored and the dialog waits.
                        if(!isPlay1&&!isPlay2){
                            resultDialog.show()
                            // Any minus sign is removed from the text, so -0.5 is shown as 0.5.
                            // Slots past the lane count get empty strings.
                            resultDialog.setPlayNum(2,play1time.toString().replace("-",""),play2time.toString().replace("-",""),"","","","")
                            click(2,twobox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // The second lane mirrors the first. Both handlers run the same all-stopped check,
                // so whichever lane is stopped last triggers the dialog.
                twobox.findViewById<ConstraintLayout>(R.id.play2).setOnClickListener( View.OnClickListener {
                    if (isPlay2){
                        twobox.findViewById<TimerView>(R.id.twotimer).stop()
                        isPlay2 = false
                        // Same scaling as lane 1: stopTime 200 gives 0, and stopTime 120 gives
                        // 0.8.
                        play2time = (200f-twobox.findViewById<TimerView>(R.id.twotimer).stopTime)/100
                        if(!isPlay1&&!isPlay2){
                            resultDialog.show()
                            resultDialog.setPlayNum(2,play1time.toString().replace("-",""),play2time.toString().replace("-",""),"","","","")
                            click(2,twobox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // Start runs both timers and sets both flags in the same click, so the round ends
                // only after both lanes are stopped.
                startD.visibility = View.VISIBLE
                startD.setOnClickListener(View.OnClickListener {
                    startD.visibility  = View.GONE
                    clickhint.visibility = View.VISIBLE
                    // Here the timers are reached through synthetic view properties, while the
                    // stop handlers and click() look them up inside the box by id.
                    onetimer.start()
                    twotimer.start()
                    isPlay1 = true
                    isPlay2 = true
                })
            }
            3 ->{
                threebox.visibility = View.VISIBLE
                // Three lanes follow the same pattern, with tap areas play11, play22 and play33
                // and timers onetime, twotime and threetime.
                threebox.findViewById<ConstraintLayout>(R.id.play11).setOnClickListener( View.OnClickListener {
                    if (isPlay1){
                        threebox.findViewById<TimerView>(R.id.onetime).stop()
                        isPlay1 = false
                        // Same (200 - stopTime) / 100 scaling as the two-lane branch; a stopTime
                        // of 50 gives 1.5.
                        play1time = (200f-threebox.findViewById<TimerView>(R.id.onetime).stopTime)/100
                        // All three flags must be false. For example, after lanes 1 and 3 are
                        // stopped the check fails until lane 2 is stopped, and that final tap
                        // shows the dialog.
                        if(!isPlay1&&!isPlay2&&!isPlay3){
                            resultDialog.show()
                            resultDialog.setPlayNum(3,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-",""),"","","")
                            click(3,threebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                threebox.findViewById<ConstraintLayout>(R.id.play22).setOnClickListener( View.OnClickListener {
                    if (isPlay2){
                        threebox.findViewById<TimerView>(R.id.twotime).stop()
                        isPlay2 = false
                        play2time = (200f-threebox.findViewById<TimerView>(R.id.twotime).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3){
                            resultDialog.show()
                            resultDialog.setPlayNum(3,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-",""),"","","")
                            click(3,threebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                threebox.findViewById<ConstraintLayout>(R.id.play33).setOnClickListener( View.OnClickListener {
                    if (isPlay3){
                        threebox.findViewById<TimerView>(R.id.threetime).stop()
                        isPlay3 = false
                        play3time = (200f-threebox.findViewById<TimerView>(R.id.threetime).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3){
                            resultDialog.show()
                            resultDialog.setPlayNum(3,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-",""),"","","")
                            click(3,threebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // Starts all three lanes at once. The flags set here are what the stop taps and
                // the all-stopped check read.
                startD.visibility = View.VISIBLE
                startD.setOnClickListener(View.OnClickListener {
                    startD.visibility  = View.GONE
                    clickhint.visibility = View.VISIBLE
                    onetime.start()
                    twotime.start()
                    threetime.start()
                    isPlay1 = true
                    isPlay2 = true
                    isPlay3 = true
                })
            }
            // Four to six lanes use numbered ids, such as play41 with timer41, and reach every
            // timer through the box, including in the start handler.
            4 ->{
                fourbox.visibility = View.VISIBLE
                fourbox.findViewById<ConstraintLayout>(R.id.play41).setOnClickListener( View.OnClickListener {
                    if (isPlay1){
                        fourbox.findViewById<TimerView>(R.id.timer41).stop()
                        isPlay1 = false
                        play1time = (200f-fourbox.findViewById<TimerView>(R.id.timer41).stopTime)/100
                        // The dialog is shared by all four lane handlers. Whichever lane is
                        // stopped last shows it, and the other lanes show the values they stored
                        // when they were stopped.
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4){
                            resultDialog.show()
                            resultDialog.setPlayNum(4,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),"","")
                            click(4,fourbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                fourbox.findViewById<ConstraintLayout>(R.id.play42).setOnClickListener( View.OnClickListener {
                    if (isPlay2){
                        fourbox.findViewById<TimerView>(R.id.timer42).stop()
                        isPlay2 = false
                        play2time = (200f-fourbox.findViewById<TimerView>(R.id.timer42).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4){
                            resultDialog.show()
                            resultDialog.setPlayNum(4,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),"","")
                            click(4,fourbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                fourbox.findViewById<ConstraintLayout>(R.id.play43).setOnClickListener( View.OnClickListener {
                    if (isPlay3){
                        fourbox.findViewById<TimerView>(R.id.timer43).stop()
                        isPlay3 = false
                        play3time = (200f-fourbox.findViewById<TimerView>(R.id.timer43).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4){
                            resultDialog.show()
                            resultDialog.setPlayNum(4,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),"","")
                            click(4,fourbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                fourbox.findViewById<ConstraintLayout>(R.id.play44).setOnClickListener( View.OnClickListener {
                    if (isPlay4){
                        fourbox.findViewById<TimerView>(R.id.timer44).stop()
                        isPlay4 = false
                        play4time = (200f-fourbox.findViewById<TimerView>(R.id.timer44).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4){
                            resultDialog.show()
                            resultDialog.setPlayNum(4,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),"","")
                            click(4,fourbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // The start button for four lanes swaps to the hint in the same way before the
                // four timers and flags are started.
                startD.visibility = View.VISIBLE
                startD.setOnClickListener(View.OnClickListener {
                    startD.visibility  = View.GONE
                    clickhint.visibility = View.VISIBLE
                    fourbox.findViewById<TimerView>(R.id.timer41).start()
                    fourbox.findViewById<TimerView>(R.id.timer42).start()
                    fourbox.findViewById<TimerView>(R.id.timer43).start()
                    fourbox.findViewById<TimerView>(R.id.timer44).start()
                    isPlay1 = true
                    isPlay2 = true
                    isPlay3 = true
                    isPlay4 = true
                })
            }
            // Five lanes: the sixth result slot is passed as an empty string.
            5 ->{
                fivebox.visibility = View.VISIBLE
                fivebox.findViewById<ConstraintLayout>(R.id.play51).setOnClickListener( View.OnClickListener {
                    if (isPlay1){
                        fivebox.findViewById<TimerView>(R.id.timer51).stop()
                        isPlay1 = false
                        play1time = (200f-fivebox.findViewById<TimerView>(R.id.timer51).stopTime)/100
                        // The check covers isPlay1 through isPlay5; isPlay6 is never set in this
                        // branch, so leaving it out changes nothing.
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5){
                            resultDialog.show()
                            resultDialog.setPlayNum(5,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),"")
                            click(5,fivebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                fivebox.findViewById<ConstraintLayout>(R.id.play52).setOnClickListener( View.OnClickListener {
                    if (isPlay2){
                        fivebox.findViewById<TimerView>(R.id.timer52).stop()
                        isPlay2 = false
                        play2time = (200f-fivebox.findViewById<TimerView>(R.id.timer52).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5){
                            resultDialog.show()
                            resultDialog.setPlayNum(5,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),"")
                            click(5,fivebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                fivebox.findViewById<ConstraintLayout>(R.id.play53).setOnClickListener( View.OnClickListener {
                    if (isPlay3){
                        fivebox.findViewById<TimerView>(R.id.timer53).stop()
                        isPlay3 = false
                        play3time = (200f-fivebox.findViewById<TimerView>(R.id.timer53).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5){
                            resultDialog.show()
                            resultDialog.setPlayNum(5,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),"")
                            click(5,fivebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                fivebox.findViewById<ConstraintLayout>(R.id.play54).setOnClickListener( View.OnClickListener {
                    if (isPlay4){
                        fivebox.findViewById<TimerView>(R.id.timer54).stop()
                        isPlay4 = false
                        play4time = (200f-fivebox.findViewById<TimerView>(R.id.timer54).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5){
                            resultDialog.show()
                            resultDialog.setPlayNum(5,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),"")
                            click(5,fivebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // The fifth lane handler differs from the others only in its ids, flag and result
                // field. Any change to the result formula or the dialog call must be repeated in
                // every handler of every branch.
                fivebox.findViewById<ConstraintLayout>(R.id.play55).setOnClickListener( View.OnClickListener {
                    if (isPlay5){
                        fivebox.findViewById<TimerView>(R.id.timer55).stop()
                        isPlay5 = false
                        play5time = (200f-fivebox.findViewById<TimerView>(R.id.timer55).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5){
                            resultDialog.show()
                            resultDialog.setPlayNum(5,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),"")
                            click(5,fivebox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                startD.visibility = View.VISIBLE
                // Hides the start button and shows the hint as the other branches do, then starts
                // the five timers and sets their flags.
                startD.setOnClickListener(View.OnClickListener {
                    startD.visibility  = View.GONE
                    clickhint.visibility = View.VISIBLE
                    fivebox.findViewById<TimerView>(R.id.timer51).start()
                    fivebox.findViewById<TimerView>(R.id.timer52).start()
                    fivebox.findViewById<TimerView>(R.id.timer53).start()
                    fivebox.findViewById<TimerView>(R.id.timer54).start()
                    fivebox.findViewById<TimerView>(R.id.timer55).start()
                    isPlay1 = true
                    isPlay2 = true
                    isPlay3 = true
                    isPlay4 = true
                    isPlay5 = true
                })
            }
            // Six lanes fill every result slot of setPlayNum, so every play time field is read
            // here.
            6 ->{
                sixbox.visibility = View.VISIBLE
                sixbox.findViewById<ConstraintLayout>(R.id.play61).setOnClickListener( View.OnClickListener {
                    if (isPlay1){
                        sixbox.findViewById<TimerView>(R.id.timer61).stop()
                        isPlay1 = false
                        play1time = (200f-sixbox.findViewById<TimerView>(R.id.timer61).stopTime)/100
                        // isPlay6 is checked only in this branch, since only this branch ever sets
                        // it to true.
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5&&!isPlay6){
                            resultDialog.show()
                            resultDialog.setPlayNum(6,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),play6time.toString().replace("-",""))
                            click(6,sixbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                sixbox.findViewById<ConstraintLayout>(R.id.play62).setOnClickListener( View.OnClickListener {
                    if (isPlay2){
                        sixbox.findViewById<TimerView>(R.id.timer62).stop()
                        isPlay2 = false
                        play2time = (200f-sixbox.findViewById<TimerView>(R.id.timer62).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5&&!isPlay6){
                            resultDialog.show()
                            resultDialog.setPlayNum(6,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),play6time.toString().replace("-",""))
                            click(6,sixbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                sixbox.findViewById<ConstraintLayout>(R.id.play63).setOnClickListener( View.OnClickListener {
                    if (isPlay3){
                        sixbox.findViewById<TimerView>(R.id.timer63).stop()
                        isPlay3 = false
                        play3time = (200f-sixbox.findViewById<TimerView>(R.id.timer63).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5&&!isPlay6){
                            resultDialog.show()
                            resultDialog.setPlayNum(6,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),play6time.toString().replace("-",""))
                            click(6,sixbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                sixbox.findViewById<ConstraintLayout>(R.id.play64).setOnClickListener( View.OnClickListener {
                    if (isPlay4){
                        sixbox.findViewById<TimerView>(R.id.timer64).stop()
                        isPlay4 = false
                        play4time = (200f-sixbox.findViewById<TimerView>(R.id.timer64).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5&&!isPlay6){
                            resultDialog.show()
                            resultDialog.setPlayNum(6,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),play6time.toString().replace("-",""))
                            click(6,sixbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                sixbox.findViewById<ConstraintLayout>(R.id.play65).setOnClickListener( View.OnClickListener {
                    if (isPlay5){
                        sixbox.findViewById<TimerView>(R.id.timer65).stop()
                        isPlay5 = false
                        play5time = (200f-sixbox.findViewById<TimerView>(R.id.timer65).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5&&!isPlay6){
                            resultDialog.show()
                            resultDialog.setPlayNum(6,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),play6time.toString().replace("-",""))
                            click(6,sixbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // Sixth lane: a stopTime of 75 gives (200 - 75) / 100 = 1.25 for play6time.
                sixbox.findViewById<ConstraintLayout>(R.id.play66).setOnClickListener( View.OnClickListener {
                    if (isPlay6){
                        sixbox.findViewById<TimerView>(R.id.timer66).stop()
                        isPlay6 = false
                        play6time = (200f-sixbox.findViewById<TimerView>(R.id.timer66).stopTime)/100
                        if(!isPlay1&&!isPlay2&&!isPlay3&&!isPlay4&&!isPlay5&&!isPlay6){
                            resultDialog.show()
                            resultDialog.setPlayNum(6,play1time.toString().replace("-",""),play2time.toString().replace("-",""),play3time.toString().replace("-","")
                                ,play4time.toString().replace("-",""),play5time.toString().replace("-",""),play6time.toString().replace("-",""))
                            click(6,sixbox)

                            FreeNumUtils.setNumTime("intime")
                        }
                    }
                })
                // Start handler for six lanes. Restart and close in click() reset these six timers
                // but leave the flags alone, because every flag is already false once the dialog
                // is up.
                startD.visibility = View.VISIBLE
                startD.setOnClickListener(View.OnClickListener {
                    startD.visibility  = View.GONE
                    clickhint.visibility = View.VISIBLE
                    sixbox.findViewById<TimerView>(R.id.timer61).start()
                    sixbox.findViewById<TimerView>(R.id.timer62).start()
                    sixbox.findViewById<TimerView>(R.id.timer63).start()
                    sixbox.findViewById<TimerView>(R.id.timer64).start()
                    sixbox.findViewById<TimerView>(R.id.timer65).start()
                    sixbox.findViewById<TimerView>(R.id.timer66).start()
                    isPlay1 = true
                    isPlay2 = true
                    isPlay3 = true
                    isPlay4 = true
                    isPlay5 = true
                    isPlay6 = true
                })
            }
        }

    }
    // Takes the lane count and the visible box so the dialog actions reset the timers of the
    // layout that was used. Every timer id is looked up inside box, so the ids here must match the
    // branch in onCreate for the same num. Called each time a round ends, after the dialog is
    // shown and filled.
    private fun click(num:Int,box:View){
        // Readies the next round as restart does (which also dismisses) before opening PunishActivity.
        resultDialog.setPunish(View.OnClickListener {
            // Needs a view with id restart inside the dialog's layout. The lookup is made each
            // time punish is tapped, so it runs whatever restart listener is set at that moment.
            resultDialog.findViewById<View>(R.id.restart).performClick()
            startActivity(Intent(this, PunishActivity::class.java))
        })
        // Restart resets each TimerView for the lane count, shows the start button again, hides
        // the hint, and then dismisses the dialog.
        resultDialog.setRestart(View.OnClickListener {
            // Branches on the num captured when click() ran, not on the field. For a value outside
            // 1..6, only the dismiss below runs.
            when(num) {
                1 -> {
                    // For one lane the box is onebox, so time1 must be inside it for this lookup
                    // to find it.
                    box.findViewById<TimerView>(R.id.time1).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                2 -> {
                    // Both two-lane timers are reset together, so a new start tap begins both from
                    // the same reset state.
                    box.findViewById<TimerView>(R.id.onetimer).reset()
                    box.findViewById<TimerView>(R.id.twotimer).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                3 -> {
                    box.findViewById<TimerView>(R.id.onetime).reset()
                    box.findViewById<TimerView>(R.id.twotime).reset()
                    box.findViewById<TimerView>(R.id.threetime).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                4 -> {
                    box.findViewById<TimerView>(R.id.timer41).reset()
                    box.findViewById<TimerView>(R.id.timer42).reset()
                    box.findViewById<TimerView>(R.id.timer43).reset()
                    box.findViewById<TimerView>(R.id.timer44).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                5 -> {
                    box.findViewById<TimerView>(R.id.timer51).reset()
                    box.findViewById<TimerView>(R.id.timer52).reset()
                    box.findViewById<TimerView>(R.id.timer53).reset()
                    box.findViewById<TimerView>(R.id.timer54).reset()
                    box.findViewById<TimerView>(R.id.timer55).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                6 -> {
                    box.findViewById<TimerView>(R.id.timer61).reset()
                    box.findViewById<TimerView>(R.id.timer62).reset()
                    box.findViewById<TimerView>(R.id.timer63).reset()
                    box.findViewById<TimerView>(R.id.timer64).reset()
                    box.findViewById<TimerView>(R.id.timer65).reset()
                    box.findViewById<TimerView>(R.id.timer66).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
            }
            // Dismisses last, after the lanes have been made ready, so the start button is already
            // visible when the dialog closes.
            resultDialog.dismiss()
        })
        // Close repeats the restart steps, so closing the dialog also leaves the screen ready for
        // a new start tap instead of keeping the stopped timers.
        resultDialog.setClose(View.OnClickListener {
            when(num) {
                1 -> {
                    box.findViewById<TimerView>(R.id.time1).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                2 -> {
                    box.findViewById<TimerView>(R.id.onetimer).reset()
                    box.findViewById<TimerView>(R.id.twotimer).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                3 -> {
                    box.findViewById<TimerView>(R.id.onetime).reset()
                    box.findViewById<TimerView>(R.id.twotime).reset()
                    box.findViewById<TimerView>(R.id.threetime).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                4 -> {
                    box.findViewById<TimerView>(R.id.timer41).reset()
                    box.findViewById<TimerView>(R.id.timer42).reset()
                    box.findViewById<TimerView>(R.id.timer43).reset()
                    box.findViewById<TimerView>(R.id.timer44).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                5 -> {
                    box.findViewById<TimerView>(R.id.timer51).reset()
                    box.findViewById<TimerView>(R.id.timer52).reset()
                    box.findViewById<TimerView>(R.id.timer53).reset()
                    box.findViewById<TimerView>(R.id.timer54).reset()
                    box.findViewById<TimerView>(R.id.timer55).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
                6 -> {
                    box.findViewById<TimerView>(R.id.timer61).reset()
                    box.findViewById<TimerView>(R.id.timer62).reset()
                    box.findViewById<TimerView>(R.id.timer63).reset()
                    box.findViewById<TimerView>(R.id.timer64).reset()
                    box.findViewById<TimerView>(R.id.timer65).reset()
                    box.findViewById<TimerView>(R.id.timer66).reset()
                    startD.visibility = View.VISIBLE
                    clickhint.visibility = View.GONE
                }
            }
            // As with restart, the dialog closes only after the timers and buttons are reset, and
            // the same dialog instance is shown again at the end of the next round.
            resultDialog.dismiss()
        })
    }
}
