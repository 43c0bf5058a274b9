/*
 * Lets the user choose how often something repeats (Daily, Monthly or Yearly) and pick the date
 * and time in dialogs. The picked parts are kept as display strings in Hr, Min, Dy, Mn, Yr and
 * AmPm. Each pick or mode change rebuilds a preview through setRealDateTime, and DTMode decides
 * which parts it uses. DoneBtn checks that every part the chosen mode needs has been set, then
 * returns the same formatted text under GetDate with result code 6. The public methods that take a
 * View have the signature of click handlers.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class DateActivity extends AppCompatActivity {

    TextView dateText, timeText, dateTimeText;
    Switch is24HourSwitch;
    LinearLayout dateLayout, timeLayout;
    /**
     * Index 0 is Jan, which matches the 0-based month the date picker passes.
     */
    public static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Turns a 0 to 23 hour into a 12-hour label: index 0 and index 12 give "12", and index 13
     * gives "1".
     */
    public static final String[] Hours = {"12","1","2","3","4","5","6","7","8","9","10","11","12","1","2","3","4","5","6","7","8","9","10","11"};
    /**
     * Each part stays null until it is picked. DTMode is null or one of "Daily", "Monthly" or
     * "Yearly".
     */
    public String Hr, Min, Dy, Mn, Yr, AmPm = "", DTMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);

        dateText = findViewById(R.id.datepicktext);
        timeText = findViewById(R.id.timepicktext);
        dateLayout = findViewById(R.id.layoutSetDate);
        timeLayout = findViewById(R.id.layoutSetTime);
        dateTimeText = findViewById(R.id.DateAndTime);
        is24HourSwitch = findViewById(R.id.Switch);
    }

    public void setDate(View view) {

        // The dialog opens on today's date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DateActivity.DateSetListener(), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
        datePickerDialog.show();
    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            String givenDate = MONTHS[month] + " " + dayOfMonth + ", " + year;
            dateText.setText(givenDate);

            Yr = String.valueOf(year);
            Mn = MONTHS[month];
            Dy = String.valueOf(dayOfMonth);

            setRealDateTime();
        }
    }

    public void setTime(View view) {

        // The dialog opens on the current time, and it shows 24-hour or 12-hour format according
        // to the switch at the moment it opens.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new DateActivity.TimeSetListener(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),Calendar.getInstance().get(Calendar.MINUTE),is24HourSwitch.isChecked());
        timePickerDialog.show();
    }

    class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int HrOfDay, int Minute) {

            String givenTime;
            String hours;

            // The switch is read again when the time is set, so it decides the format that gets
            // stored.
            if (is24HourSwitch.isChecked()) {
                AmPm = "";
                hours = String.valueOf(HrOfDay);
                Hr = String.valueOf(HrOfDay);
            } else {
                // For example, HrOfDay 15 with Minute 7 gives Hr "3" and AmPm "PM", displayed as
                // "3:07 PM". HrOfDay 0 gives "12" with "AM".
                Hr = Hours[HrOfDay];
                hours = Hr;
                AmPm = "AM";
                if (HrOfDay >= 12) {
                    AmPm = "PM";
                }
            }
            // In 24-hour mode AmPm is empty, so the text ends with a space, for example "15:07 ".
            givenTime = hours + ":" + String.format("%02d",Minute) + " " + AmPm;
            timeText.setText(givenTime);

            // Zero-padded to two digits, so 7 becomes "07".
            Min = String.format("%02d",Minute);

            setRealDateTime();
        }
    }

    /**
     * Builds the preview from the stored parts, and any part not yet picked shows as "null"
     * through string concatenation. DTMode must be non-null when this runs because equals is
     * called on it. The formats match the ones DoneBtn returns.
     */
    public void setRealDateTime() {
        if(DTMode.equals("Daily")) {
            String givenTime = Hr + ":" + Min + " " + AmPm;
            dateTimeText.setText(givenTime);
        }
        else if(DTMode.equals("Monthly")) {
            String givenDate = Mn + " " + Dy + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm;
            dateTimeText.setText(givenDate);
        }
        else if(DTMode.equals("Yearly")) {
            String givenDate = Mn + " " + Dy + ", " + Yr + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm;
            dateTimeText.setText(givenDate);
        }
    }

    @SuppressLint("WrongConstant")
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.dailyRdBtn:
                if (checked) {
                    // Daily uses only the time, so the date section is hidden.
                    dateLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                    DTMode = "Daily";
                    setRealDateTime();
                }
                break;
            case R.id.monthlyRdBtn:
                if (checked) {
                    dateLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    DTMode = "Monthly";
                    setRealDateTime();
                }
                break;
            case R.id.yearlyRdBtn:
                if (checked) {
                    dateLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    DTMode = "Yearly";
                    setRealDateTime();
                }
                break;
        }
    }

    @SuppressLint("WrongConstant")
    public void DoneBtn(View view) {
        // Each mode checks its own set of parts: Daily needs the time, Monthly also needs month
        // and day, and Yearly also needs the year.
        Intent returnDate = new Intent();
        if(DTMode != null) {
            if (DTMode.equals("Daily")) {
                if (Hr != null && Min != null && AmPm != null) {
                    String WrDate = Hr + ":" + Min + " " + AmPm;
                    returnDate.putExtra("GetDate", WrDate);
                    // The caller matches on the literal result code 6.
                    setResult(6, returnDate);
                    finish();
                } else {
                    Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
                }
            } else if (DTMode.equals("Monthly")) {
                if (Hr != null && Min != null && AmPm != null && Mn != null && Dy != null) {
                    String WrDate = Mn + " " + Dy + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm;
                    returnDate.putExtra("GetDate", WrDate);
                    setResult(6, returnDate);
                    finish();
                } else {
                    Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
                }
            } else if (DTMode.equals("Yearly")) {
                if (Hr != null && Min != null && AmPm != null && Mn != null && Dy != null && Yr != null) {
                    String WrDate = Mn + " " + Dy + ", " + Yr + " " + getString(R.string.at_date) + " " + Hr + ":" + Min + " " + AmPm;
                    returnDate.putExtra("GetDate", WrDate);
                    setResult(6, returnDate);
                    finish();
                } else {
                    Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
            }
        } else{
            // With no mode chosen, the same toast shows and the screen stays open.
            Toast.makeText(this, "Set Date & Time properly", Toast.LENGTH_SHORT).show();
        }
    }
}
