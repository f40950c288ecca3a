/*
 * Lets a store owner edit weekly opening hours. Each of the seven days has a switch, a range bar,
 * an hours label and a break button, and the store's saved day schedules are read into them when
 * the view is created. Range-bar positions are half-hour indices counted from 06:00, and
 * integerToHours and hourToInt convert them to and from "HH:mm" text. Each day owns a BreakTime
 * that the break dialog edits in place, bounded by the day's range at the moment its button is
 * pressed. On validate, every day is rebuilt as a String[][] of intervals, written into the store
 * and sent to the server, and a successful reply pops this fragment off the back stack.
 */
package com.dordaren.fragments.business.store;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SchedulesModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.StoreHelper;
import com.dordaren.util.WSResponseHelper;
import com.dordaren.views.rangebar.RangeBar;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyStoreEditSchedulesFragment extends Fragment {

    public static final String TAG = "MyStoreEditSchedulesFr";

    /**
     * Bundle key that newInstance writes the store under and onCreate reads it back from.
     */
    private static final String STORE_ARG = "store_arg";


    private Unbinder mUnbinder;

    private View mRootView;

    @BindView(R.id.rangebar)
    RangeBar rangeBarMonday;

    @BindView(R.id.switch_hours)
    SwitchCompat switchOpenMonday;

    @BindView(R.id.hours_close_monday)
    TextView hourCloseMonday;

    @BindView(R.id.button_add_break_time)
    Button breakTimeMonday;

    // TUESDAY

    @BindView(R.id.rangebar_tuesday)
    RangeBar rangeBarTuesday;

    @BindView(R.id.switch_hours_tuesday)
    SwitchCompat switchOpenTuesday;

    @BindView(R.id.hours_close_tuesday)
    TextView hourCloseTuesday;

    @BindView(R.id.button_add_break_time_tuesday)
    Button breakTimeTuesday;

    //WEDNESDAY

    @BindView(R.id.rangebar_wednesday)
    RangeBar rangeBarWednesday;

    @BindView(R.id.switch_hours_wednesday)
    SwitchCompat switchOpenWednesday;

    @BindView(R.id.hours_close_wednesday)
    TextView hourCloseWednesday;

    @BindView(R.id.button_add_break_time_wednesday)
    Button breakTimeWednesday;

    //THURSDAY

    @BindView(R.id.rangebar_thursday)
    RangeBar rangeBarThursday;

    @BindView(R.id.switch_hours_thursday)
    SwitchCompat switchOpenThursday;

    @BindView(R.id.hours_close_thursday)
    TextView hourCloseThursday;

    @BindView(R.id.button_add_break_time_thursday)
    Button breakTimeThursday;

    //FRIDAY

    @BindView(R.id.rangebar_friday)
    RangeBar rangeBarFriday;

    @BindView(R.id.switch_hours_friday)
    SwitchCompat switchOpenFriday;

    @BindView(R.id.hours_close_friday)
    TextView hourCloseFriday;

    @BindView(R.id.button_add_break_time_friday)
    Button breakTimeFriday;

    // SATURDAY

    @BindView(R.id.rangebar_saturday)
    RangeBar rangeBarSaturday;

    @BindView(R.id.switch_hours_saturday)
    SwitchCompat switchOpenSaturday;

    @BindView(R.id.hours_close_saturday)
    TextView hourCloseSaturday;

    @BindView(R.id.button_add_break_time_saturday)
    Button breakTimeSaturday;

    // SUNDAY

    @BindView(R.id.rangebar_sunday)
    RangeBar rangeBarSunday;

    @BindView(R.id.switch_hours_sunday)
    SwitchCompat switchOpenSunday;

    @BindView(R.id.hours_close_sunday)
    TextView hourCloseSunday;

    @BindView(R.id.button_add_break_time_sunday)
    Button breakTimeSunday;

    /**
     * Per-day break state, passed by reference to DialogBreakTimeFragment through setBreakTime.
     * The dialog writes into these objects and buildDaySchedule reads them, so replacing one would
     * cut its link to a dialog already showing it.
     */
    BreakTime mondayBreak = new BreakTime();
    BreakTime tuesdayBreak = new BreakTime();
    BreakTime wednesdayBreak = new BreakTime();
    BreakTime thursdayBreak = new BreakTime();
    BreakTime fridayBreak = new BreakTime();
    BreakTime saturdayBreak = new BreakTime();
    BreakTime sundayBreak = new BreakTime();

    /**
     * Store being edited, taken from the arguments; validate writes the rebuilt schedules into it
     * before sending.
     */
    private StoreModel mStore;

    /**
     * Blocking progress dialog shown by validate and dismissed in either response callback.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The store travels in the arguments Bundle, so a fragment the framework recreates gets the
     * same store back in onCreate.
     */
    public static MyStoreEditSchedulesFragment newInstance(StoreModel store) {
        MyStoreEditSchedulesFragment fragment = new MyStoreEditSchedulesFragment();
        Bundle args = new Bundle();
        args.putParcelable(STORE_ARG, store);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects creation through newInstance, since getArguments() returns null when no
        // arguments were set.
        mStore = getArguments().getParcelable(STORE_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_store_edit_schedules, container, false);
        // Must run before initWidgets and loadSchedules, which read the bound fields; the Unbinder
        // is kept for onDestroy.
        mUnbinder = ButterKnife.bind(this, mRootView);
        // Without schedules no listener is attached, and the widgets keep their layout defaults.
        if(mStore != null && mStore.schedules != null) {
            // Listeners are attached before loadSchedules, so its setChecked calls already reach
            // the switch listener, which updates the label and the break button.
            initWidgets(rangeBarMonday, switchOpenMonday, hourCloseMonday, breakTimeMonday, mondayBreak);
            initWidgets(rangeBarTuesday, switchOpenTuesday, hourCloseTuesday,  breakTimeTuesday, tuesdayBreak);
            initWidgets(rangeBarWednesday, switchOpenWednesday, hourCloseWednesday, breakTimeWednesday, wednesdayBreak);
            initWidgets(rangeBarThursday, switchOpenThursday, hourCloseThursday, breakTimeThursday, thursdayBreak);
            initWidgets(rangeBarFriday, switchOpenFriday, hourCloseFriday, breakTimeFriday, fridayBreak);
            initWidgets(rangeBarSaturday, switchOpenSaturday, hourCloseSaturday, breakTimeSaturday, saturdayBreak);
            initWidgets(rangeBarSunday, switchOpenSunday, hourCloseSunday, breakTimeSunday, sundayBreak);

            // Each day's String[][] from the store sets that day's switch, thumbs, label and
            // BreakTime; the shapes accepted are described at loadSchedules.
            loadSchedules(hourCloseMonday, rangeBarMonday, switchOpenMonday, breakTimeMonday, mStore.schedules.mon, mondayBreak);
            loadSchedules(hourCloseTuesday, rangeBarTuesday, switchOpenTuesday, breakTimeTuesday, mStore.schedules.tue, tuesdayBreak);
            loadSchedules(hourCloseWednesday, rangeBarWednesday, switchOpenWednesday, breakTimeWednesday, mStore.schedules.wed, wednesdayBreak);
            loadSchedules(hourCloseThursday, rangeBarThursday, switchOpenThursday, breakTimeThursday, mStore.schedules.thu, thursdayBreak);
            loadSchedules(hourCloseFriday, rangeBarFriday, switchOpenFriday, breakTimeFriday, mStore.schedules.fri, fridayBreak);
            loadSchedules(hourCloseSaturday, rangeBarSaturday, switchOpenSaturday, breakTimeSaturday, mStore.schedules.sat, saturdayBreak);
            loadSchedules(hourCloseSunday, rangeBarSunday, switchOpenSunday, breakTimeSunday, mStore.schedules.sun, sundayBreak);

        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view bindings made in onCreateView.
        mUnbinder.unbind();
    }

    /**
     * Wires one day. The switch and break-button listeners share this RangeBar and read its
     * current thumbs when they fire.
     */
    private void initWidgets(RangeBar rangeBar, SwitchCompat switchCompat, TextView hours, Button breakTime, BreakTime breakTimeObject) {
        initRangebar(rangeBar, hours);
        initOpenSwitch(rangeBar, switchCompat, hours, breakTime);
        initBreakTimeButton(breakTime, breakTimeObject, rangeBar);
    }

    private void initBreakTimeButton(Button breakTime, BreakTime breakTimeObject, RangeBar rangeBarDay) {
        if(breakTime != null) {
            breakTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Bounds come from the day's thumbs at click time; for example, 08:00–18:00
                    // gives 4 and 24, and the dialog's onApply rejects a break outside them.
                    breakTimeObject.setBoundsHours(rangeBarDay.getLeftIndex(), rangeBarDay.getRightIndex());
                    // The dialog gets this same BreakTime object, not a copy, so its edits show
                    // here without any result callback.
                    DialogBreakTimeFragment.newInstance()
                            .setBreakTime(breakTimeObject)
                            .show(getFragmentManager(), "dialog");
                }
            });
        }
    }

    private void initRangebar(RangeBar rangeBar, TextView hours) {
        if(rangeBar != null) {
            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
                    // Refreshes the label on every thumb move; for example, indices 4 and 24 show
                    // "08:00 - 18:00".
                    hours.setText(integerToHours(leftPinIndex) + " - " + integerToHours(rightPinIndex));
                }
            });
        }
    }

    private void initOpenSwitch(RangeBar rangeBarDay, SwitchCompat schedule, TextView hourCloseDay, Button breakTimeDay) {
        // Without the switch or the label there is nothing to toggle, so the day is left unwired.
        if(schedule == null || hourCloseDay == null) {
            return;
        }
        schedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                // Opening shows the bar again and recomputes the label from its current thumbs.
                // Closing hides the bar and shows the "close" string. The BreakTime is left as it
                // is, and buildDaySchedule ignores it for a closed day.
                if(isOpen) {
                    breakTimeDay.setEnabled(true);
                    rangeBarDay.setEnabled(true);
                    rangeBarDay.setVisibility(View.VISIBLE);
                    hourCloseDay.setText(integerToHours(rangeBarDay.getLeftIndex()) + " - " + integerToHours(rangeBarDay.getRightIndex()));
                } else {
                    breakTimeDay.setEnabled(false);
                    rangeBarDay.setEnabled(false);
                    rangeBarDay.setVisibility(View.GONE);
                    hourCloseDay.setText(getString(R.string.close));
                }
            }
        });
    }

    /**
     * Reads one day's schedule. An empty array means closed, and one row means either a single
     * interval or a closed marker. Two rows mean open with a break between them. A null schedule,
     * or more than two rows, leaves the widgets unchanged.
     */
    private void loadSchedules(TextView hourField, RangeBar rangeBarDay, SwitchCompat switchCompat, Button breakTime, String[][] schedule, BreakTime breakTimeObject) {
        if(schedule != null) {
            if(schedule.length == 0) {
                // setChecked notifies the listener only when the state actually changes, so the
                // bar and button are hidden and disabled here directly rather than left to the
                // switch listener.
                switchCompat.setChecked(false);
                rangeBarDay.setEnabled(false);
                rangeBarDay.setVisibility(View.GONE);
                breakTime.setEnabled(false);
                breakTimeObject.enabled = false;
            } else if(schedule.length == 1) {
                // An empty first row changes nothing, not even the switch.
                if(schedule[0].length > 0) {
                    breakTimeObject.enabled = false;
                    // "closed" or "close" in any letter case, or an empty first entry, all mean
                    // closed; anything else is taken as an opening time.
                    if(!"closed".equalsIgnoreCase(schedule[0][0]) && !"close".equalsIgnoreCase(schedule[0][0]) && !TextUtils.isEmpty(schedule[0][0])) {
                        switchCompat.setChecked(true);
                        rangeBarDay.setEnabled(true);
                        rangeBarDay.setVisibility(View.VISIBLE);
                        breakTime.setEnabled(true);
                        breakTime.setActivated(false);
                        // With only one entry the thumbs stay where they are, and the label below
                        // is just refreshed from them.
                        if(schedule[0].length > 1) {
                            rangeBarDay.setThumbIndices(hourToInt(schedule[0][0]), hourToInt(schedule[0][1]));
                        }
                        hourField.setText(integerToHours(rangeBarDay.getLeftIndex()) + " - " + integerToHours(rangeBarDay.getRightIndex()));
                    }  else {
                        switchCompat.setChecked(false);
                        breakTime.setEnabled(false);
                        rangeBarDay.setVisibility(View.GONE);
                        breakTime.setEnabled(false);
                    }
                }
            } else if(schedule.length == 2) {
                // Two rows are read as [[open, break start], [break end, close]]; for example,
                // [["08:00","12:00"],["13:00","18:00"]].
                switchCompat.setChecked(true);
                rangeBarDay.setEnabled(true);
                rangeBarDay.setVisibility(View.VISIBLE);
                int hourIndexFirstSchedule_1 = 0, hourIndexFirstSchedule_2 = 0;
                String breakTimeStart = null;
                String breakTimeEnd = null;
                // When a row has just one entry, only its first time is taken and no break is
                // recorded.
                if(schedule[0].length == 2) {
                    hourIndexFirstSchedule_1 = hourToInt(schedule[0][0]);
                    // schedule[0][1], the end of the first interval, is held in breakTimeEnd and
                    // becomes mStartHour below.
                    breakTimeEnd = schedule[0][1];
                } else {
                    hourIndexFirstSchedule_1 = hourToInt(schedule[0][0]);
                }
                if(schedule[1].length == 2) {
                    hourIndexFirstSchedule_2 = hourToInt(schedule[1][1]);
                    // schedule[1][0], the start of the second interval, is held in breakTimeStart
                    // and becomes mEndHour below.
                    breakTimeStart = schedule[1][0];
                } else {
                    hourIndexFirstSchedule_2 = hourToInt(schedule[1][0]);
                }
                if(breakTimeEnd != null && breakTimeStart != null) {
                    // Break Time
                    breakTime.setActivated(true);
                    breakTimeObject.enabled = true;
                    // Traced example: "12:00" gives 12 and "13:00" gives 14, so the break spans
                    // indices 12 to 14.
                    breakTimeObject.mStartHour = hourToInt(breakTimeEnd);
                    breakTimeObject.mEndHour = hourToInt(breakTimeStart);
                } else {
                    breakTimeObject.enabled = false;
                }
                // Keeps the thumbs inside the bar: a negative left index becomes 0, and a right
                // index past the last tick becomes getTickCount() - 1.
                rangeBarDay.setThumbIndices(hourIndexFirstSchedule_1 < 0 ? 0 : hourIndexFirstSchedule_1, hourIndexFirstSchedule_2 > rangeBarDay.getTickCount() - 1 ? rangeBarDay.getTickCount() - 1 : hourIndexFirstSchedule_2);
            }
        }
    }

    /**
     * Turns an index into text. The hour is index / 2 + 6, the parity gives ":00" or ":30", and
     * hours wrap past midnight. For example, 5 gives "08:30", 36 gives "00:00" and 41 gives
     * "02:30".
     */
    private String integerToHours(int hourIndex) {
        int hour = (hourIndex / 2) + 6;
        int minute = hourIndex % 2;
        if(hour >= 24) {
            hour = hour - 24;
        }
        return new StringBuilder().append(hour < 10 ? "0"+hour : hour+"").append(minute > 0 ? ":30" : ":00").toString();
    }

    /**
     * Inverse of integerToHours. Hours before 06 count as after midnight, so "02:00" becomes 26
     * and then 40, while "08:30" becomes 4 + 1 = 5. Only ":30" adds a half step; other minutes are
     * dropped, so "08:15" gives 4.
     */
    private int hourToInt(String hourText) {
        int hour = 0;
        // Null or empty text maps to index 0, the 06:00 slot.
        if(TextUtils.isEmpty(hourText)) {
            return  hour;
        }
        String[] results = hourText.trim().split(":");
        try {
            hour = Integer.parseInt(results[0]);
            if(hour < 6) {
                hour = hour + 24;
            }
            hour = (hour - 6) * 2;
            if(results.length > 1) {
                hour = "30".equals(results[1]) ? hour + 1 : hour;
            }
        } catch(NumberFormatException e) {
            // A non-numeric hour also falls back to 0, the 06:00 slot.
            hour = 0;
        }
        return hour;
    }

    @OnClick(R.id.button_validate_my_store_edit)
    void validate() {
        // This indeterminate progress dialog stays up until one of the callbacks in updateStore
        // dismisses it.
        mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.my_store_edit_progress_title), getString(R.string.my_store_edit_progress_message), true);
        // A store with no schedules gets an empty model, so the seven assignments below have
        // somewhere to write.
        if(mStore.schedules == null) {
            mStore.schedules = new SchedulesModel();
        }
        mStore.schedules.mon = buildDaySchedule(switchOpenMonday, rangeBarMonday, mondayBreak);
        mStore.schedules.tue = buildDaySchedule(switchOpenTuesday, rangeBarTuesday, tuesdayBreak);
        mStore.schedules.wed = buildDaySchedule(switchOpenWednesday, rangeBarWednesday, wednesdayBreak);
        mStore.schedules.thu = buildDaySchedule(switchOpenThursday, rangeBarThursday, thursdayBreak);
        mStore.schedules.fri = buildDaySchedule(switchOpenFriday, rangeBarFriday, fridayBreak);
        mStore.schedules.sat = buildDaySchedule(switchOpenSaturday, rangeBarSaturday, saturdayBreak);
        mStore.schedules.sun = buildDaySchedule(switchOpenSunday, rangeBarSunday, sundayBreak);
        // mStore already holds the new schedules when the request goes out; a failed request
        // leaves them in mStore but not on the server.
        updateStore();
    }

    private void updateStore() {
        // Asynchronous call: the body comes from StoreHelper.getSchedulesJson(mStore), and the
        // callbacks run after validate has returned.
        Application.getRestClient().getTraderStoreService().updateStore(Session.getStoreId(), StoreHelper.getSchedulesJson(mStore)).enqueue(new Callback<StoreModel>() {
            @Override
            public void onResponse(Call<StoreModel> call, Response<StoreModel> response) {
                // The response can arrive after the fragment has left its activity; in that case
                // the progress dialog is not dismissed here.
                if(mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }
                if(response.isSuccessful()) {
                    onUpdateStoreSuccess();
                } else {
                    // A 401 logs the user out instead of showing a message; other error codes go
                    // through the server's error model.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onUpdateStoreFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<StoreModel> call, Throwable t) {
                if(mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }
                // An IOException means the request failed at the network level; any other
                // throwable gets the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onUpdateStoreSuccess() {
        // Leaves the editor only while still attached, because the fragment manager is needed to
        // pop the back stack.
        if(isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    private void onUpdateStoreFailure(ErrorModel errorModel) {
        // Uses the server's error code only when it is non-empty, mapping it to a message through
        // the error helper; otherwise a generic message is shown.
        if(errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Builds the shape that loadSchedules reads back. A closed day becomes [["close"]], and an
     * open day becomes one [left, right] interval or two intervals split by the break. For
     * example, thumbs 4..24 with a break of 12..14 give [["08:00","12:00"],["13:00","18:00"]].
     */
    private String[][] buildDaySchedule(SwitchCompat switchCompat, RangeBar rangeBarDay, BreakTime breakTime) {
        String[][] schedule = null;

        if(!switchCompat.isChecked()) {
            schedule = new String[1][1];
            schedule[0][0] = "close";
        } else {
            // Falls back to a single interval when the break is disabled, reversed or outside the
            // day's current thumbs, as happens when the day's range was narrowed after the break
            // was set.
            if(!breakTime.enabled || breakTime.mStartHour > breakTime.mEndHour || breakTime.mStartHour < rangeBarDay.getLeftIndex() || breakTime.mEndHour > rangeBarDay.getRightIndex()) {
                schedule = new String[1][2];
                schedule[0][0] = integerToHours(rangeBarDay.getLeftIndex());
                schedule[0][1] = integerToHours(rangeBarDay.getRightIndex());
            } else {
                schedule = new String[2][2];
                schedule[0][0] = integerToHours(rangeBarDay.getLeftIndex());
                schedule[0][1] = integerToHours(breakTime.mStartHour);
                schedule[1][0] = integerToHours(breakTime.mEndHour);
                schedule[1][1] = integerToHours(rangeBarDay.getRightIndex());
            }
        }
        return  schedule;
    }


    /**
     * One day's break, stored as range-bar indices. mStartHour and mEndHour hold the break itself.
     * mMinimumHour and mMaximumHour hold the day's thumbs when the dialog was opened, and only the
     * dialog's checks use them.
     */
    private class BreakTime {

        public boolean enabled = false;

        public int mStartHour, mEndHour;

        public int mMinimumHour, mMaximumHour;

        public BreakTime() {

        }

        /**
         * Marks the break as enabled with the given indices and leaves the bounds at 0.
         */
        public BreakTime(int start, int end) {
            enabled = true;
            mStartHour = start;
            mEndHour = end;
        }

        /**
         * Called on every break-button click, so the bounds always reflect the day's range at the
         * moment the dialog opens.
         */
        public void setBoundsHours(int min, int max) {
            this.mMinimumHour = min;
            this.mMaximumHour = max;
        }
    }

    /**
     * Dialog that edits one BreakTime in place: the switch turns the break on or off, the range
     * bar moves it, and apply checks that it fits the day's bounds. setBreakTime must be called
     * before show; an instance recreated without a BreakTime dismisses itself.
     */
    public static class DialogBreakTimeFragment extends DialogFragment {

        @BindView(R.id.rangebar)
        RangeBar rangeBar;

        @BindView(R.id.switch_hours)
        SwitchCompat switchCompat;

        @BindView(R.id.hours_close)
        TextView hoursView;

        @BindView(R.id.pause_error)
        View pauseError;

        /**
         * Shared with the owning fragment, set only through setBreakTime and not saved to any
         * Bundle.
         */
        BreakTime mBreakTime;

        /**
         * Snapshot of the break taken when the view is created; onCancel restores it.
         */
        private boolean mInitialEnabled;

        private int mInitialStart, mInitialEnd;

        public static DialogBreakTimeFragment newInstance() {
            DialogBreakTimeFragment dialogClose = new DialogBreakTimeFragment();
            return dialogClose;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dialog_fragment_break_time, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);

            if(mBreakTime == null) {
                // Recreated by the system without a BreakTime; there is nothing to edit.
                dismiss();
                return;
            }
            // The snapshot is taken before any listener below can write to mBreakTime.
            mInitialEnabled = mBreakTime.enabled;
            mInitialStart = mBreakTime.mStartHour;
            mInitialEnd = mBreakTime.mEndHour;

            getDialog().setTitle(R.string.title_dialog_break_time);

            if(mBreakTime.enabled) {
                rangeBar.setEnabled(true);
                rangeBar.setVisibility(View.VISIBLE);
                switchCompat.setChecked(true);
                hoursView.setTextColor(getResources().getColor(R.color.color_theme_app));
                rangeBar.setConnectingLineColor(getResources().getColor(R.color.color_theme_app));
                // The dialog's bar uses the same index scale as the day bars, so the stored
                // indices are reused directly.
                rangeBar.setThumbIndices(mBreakTime.mStartHour, mBreakTime.mEndHour);
                hoursView.setText(integerToHours(rangeBar.getLeftIndex()) + " - " + integerToHours(rangeBar.getRightIndex()));
            } else {
                rangeBar.setEnabled(false);
                rangeBar.setVisibility(View.GONE);
                switchCompat.setChecked(false);
                hoursView.setTextColor(getResources().getColor(R.color.gray_hint));
                rangeBar.setConnectingLineColor(getResources().getColor(R.color.gray_hint));
            }

            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
                    // While the switch is on, thumb moves are written straight into the shared
                    // BreakTime. They stay even when the dialog closes without apply; cancelling
                    // reverts only a break that lies out of bounds.
                    if (switchCompat.isChecked()) {
                        mBreakTime.enabled = true;
                        mBreakTime.mStartHour = leftPinIndex;
                        mBreakTime.mEndHour = rightPinIndex;
                        hoursView.setText(integerToHours(leftPinIndex) + " - " + integerToHours(rightPinIndex));
                    }
                }
            });

            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                    if (isOpen) {
                        // Turning the switch on takes the bar's current thumbs as the break right
                        // away.
                        mBreakTime.enabled = true;
                        mBreakTime.mStartHour = rangeBar.getLeftIndex();
                        mBreakTime.mEndHour = rangeBar.getRightIndex();
                        rangeBar.setEnabled(true);
                        rangeBar.setVisibility(View.VISIBLE);
                        hoursView.setTextColor(getResources().getColor(R.color.black));
                        rangeBar.setConnectingLineColor(getResources().getColor(R.color.color_theme_app));
                        hoursView.setText(integerToHours(rangeBar.getLeftIndex()) + " - " + integerToHours(rangeBar.getRightIndex()));
                    } else {
                        // Turning the switch off disables the break immediately, without waiting
                        // for apply.
                        mBreakTime.enabled = false;
                        rangeBar.setEnabled(false);
                        rangeBar.setVisibility(View.GONE);
                        hoursView.setTextColor(getResources().getColor(R.color.gray_hint));
                        rangeBar.setConnectingLineColor(getResources().getColor(R.color.gray_hint));
                        hoursView.setText(R.string.close);
                    }
                }
            });
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // A break outside the bounds is not kept when the dialog is cancelled.
            if (mBreakTime != null && mBreakTime.enabled && (mBreakTime.mStartHour < mBreakTime.mMinimumHour || mBreakTime.mEndHour > mBreakTime.mMaximumHour)) {
                // All three fields are restored together, so the enabled flag and the indices stay
                // consistent with the snapshot.
                mBreakTime.enabled = mInitialEnabled;
                mBreakTime.mStartHour = mInitialStart;
                mBreakTime.mEndHour = mInitialEnd;
            }
        }

        @OnClick(R.id.button_apply)
        void onApply() {
            // With the switch off, the break is disabled and the dialog closes without any bounds
            // check.
            if(!switchCompat.isChecked()) {
                mBreakTime.enabled = false;
                dismiss();
            } else {
                // Bounds check example: for a day of 08:00–18:00 (indices 4..24), a break of
                // 12..14 passes, while 2..6 shows the error and keeps the dialog open.
                if (rangeBar.getLeftIndex() >= mBreakTime.mMinimumHour && rangeBar.getRightIndex() <= mBreakTime.mMaximumHour) {
                    pauseError.setVisibility(View.GONE);
                    dismiss();
                } else {
                    pauseError.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Same conversion as the outer integerToHours; this static nested class has no outer
         * instance to call it on.
         */
        private String integerToHours(int hourIndex) {
            int hour = (hourIndex / 2) + 6;
            int minute = hourIndex % 2;
            if(hour >= 24) {
                hour = hour - 24;
            }
            return new StringBuilder().append(hour < 10 ? "0"+hour : hour+"").append(minute > 0 ? ":30" : ":00").toString();
        }

        /**
         * Returns this so the call can chain between newInstance and show.
         */
        public DialogBreakTimeFragment setBreakTime(BreakTime breakTime) {
            this.mBreakTime = breakTime;
            return this;
        }
    }
}
