/*
 * Builds and shows the app's modal dialogs: confirmations, item pickers (a plain list and a
 * full-screen searchable list), a shared loading spinner, and date and time pickers. Pickers write
 * formatted text into an EditText or pass it to a callback. Every dialog is built on
 * globalContext, so each call needs that context to be able to host a window. The spinner is the
 * only state kept between calls: createProgressDialog replaces the shared instance,
 * showProgressDialog rebuilds and shows it, and hideProgressDialog cancels it after a short delay.
 */
package nl.alverex.wemalibrary

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

object DialogHelper {
    /**
     * Shared spinner, null until createProgressDialog runs. showProgressDialog does nothing while
     * this is null, so createProgressDialog must be called at least once first.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Not cancelable, so back or an outside tap cannot close it. The single button only dismisses
     * the dialog.
     */
    fun showUpdateDialog() {
        val alertBuilder = AlertDialog.Builder(globalContext, R.style.Theme_AppCompat_Light_Dialog_Alert)
        alertBuilder.setMessage("Er is een nieuwe versie van de app beschikbaar!")
        alertBuilder.setCancelable(false)

        alertBuilder.setPositiveButton(
            "Updaten", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )

        // The dialog's buttons exist only once it is shown, so the colour is applied after show()
        // rather than on the builder.
        val alert: AlertDialog = alertBuilder.show()

        // Context.getColor(int) exists from API 23 (M). Older versions fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                globalContext.getColor(R.color.colorPrimary)
            )
        } else {
            @Suppress("DEPRECATION")
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                globalContext.resources.getColor(R.color.colorPrimary)
            )
        }
    }

    /**
     * Cancelable, so closing it with back or an outside tap dismisses it without calling
     * onClickListener.
     */
    fun showOkDialog(title: String, onClickListener: DialogInterface.OnClickListener) {
        val alertBuilder = AlertDialog.Builder(globalContext)
        alertBuilder.setMessage(title)
        alertBuilder.setCancelable(true)

        alertBuilder.setPositiveButton(
            "Ok",
            onClickListener
        )

        val alert: AlertDialog = alertBuilder.create()
        alert.show()
    }

    /**
     * An empty list shows nothing, and listener is never called. On a tap, listener receives the
     * tapped row's index into options as its "which" argument.
     */
    fun showChoiceDialog(options: List<String>, listener: DialogInterface.OnClickListener, title: String? = null) {
        if (options.isNotEmpty()) {
            val alertBuilder = AlertDialog.Builder(globalContext)

            val dialog = alertBuilder
                .setItems(
                    options.toTypedArray(), listener
                ).create()
            // The list view is available once create() has run. Its divider is set to 1 px in a
            // light grey.
            val listView = dialog.listView
            listView.setDivider(ColorDrawable(Color.parseColor("#b2b2b2")))
            listView.dividerHeight = 1
            if (title != null) {
                // The title is parsed as HTML, so any markup characters in it are interpreted
                // rather than shown as typed.
                dialog.setTitle(Html.fromHtml("<br>" + title + "</br>"))
            }
            dialog.show()
        }
    }

    /**
     * Shows a full-screen list whose rows come from filteredOptions and are narrowed by the search
     * bar. A tap passes the item and the adapter's position to completionHandler and then closes
     * the dialog. An empty options list shows nothing.
     */
    fun showChoiceDialogWithSearchBar(
        options: List<String>,
        completionHandler: (selectedItem: String, position: Int) -> Unit
    ) {
        if (options.isNotEmpty()) {
            // This working copy is what the adapter shows; options itself is never changed and
            // serves as the source for every search.
            val filteredOptions = ArrayList<String>()
            filteredOptions.addAll(options)

            val dialog = Dialog(globalContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(R.layout.choice_dialog_searchbar)
            dialog.findViewById<RecyclerView>(R.id.list)
                .layoutManager = LinearLayoutManager(globalContext)
            dialog.findViewById<RecyclerView>(R.id.list).adapter =
                DefaultStringAdapter(filteredOptions) { item: String, position: Int ->
                    completionHandler.invoke(item, position)
                    // Cancelling after the handler means one selection ends the dialog.
                    dialog.cancel()
                }
            dialog.findViewById<ImageView>(R.id.close).setOnClickListener { dialog.cancel() }

            dialog.findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val searchString = s.toString()
                    // Rebuild the shown list from all options on every change
                    val matches = if (searchString.isEmpty()) {
                        options
                    } else {
                        options.filter { item ->
                            item.toLowerCase(Locale.forLanguageTag("nl"))
                                .contains(searchString.toLowerCase(Locale.forLanguageTag("nl")))
                        }
                    }
                    // The same list instance is refilled in place, then handed to the adapter
                    // again so it redraws.
                    filteredOptions.clear()
                    filteredOptions.addAll(matches)

                    (dialog.findViewById<RecyclerView>(R.id.list).adapter as DefaultStringAdapter).setItems(
                        filteredOptions
                    )
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            // Fills the whole screen. The default dim is removed and replaced by a black
            // background at about 70% opacity (alpha b2).
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#b2000000")))

            dialog.show()
        }
    }

    /**
     * Same list dialog, but the chosen option's text is written into editText. Tapping a row also
     * closes the dialog. Here the title is set as plain text.
     */
    fun showChoiceDialog(options: List<String>, editText: EditText, title: String? = null) {
        if (options.isNotEmpty()) {
            val alertBuilder = AlertDialog.Builder(globalContext)
            val dialog = alertBuilder
                .setItems(
                    options.toTypedArray(),
                    DialogInterface.OnClickListener { _, which -> editText.setText(options[which]) }
                ).create()

            if (title != null) {
                dialog.setTitle(title)
            }

            dialog.show()
        }
    }

    /**
     * Yes/no confirmation. With no cancel listener, "Nee" just cancels the dialog. Otherwise the
     * caller's listener handles it and must close the dialog itself if needed.
     */
    fun showAlertDialog(title: String, onClickListener: DialogInterface.OnClickListener, onCancelClickListener: DialogInterface.OnClickListener?) {
        val alertBuilder = AlertDialog.Builder(globalContext)
        alertBuilder.setMessage(title)
        alertBuilder.setCancelable(true)

        alertBuilder.setPositiveButton(
            "Ja",
            onClickListener
        )

        if (onCancelClickListener == null) {
            alertBuilder.setNegativeButton(
                "Nee", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
            )
        } else {
            alertBuilder.setNegativeButton(
                "Nee",
                onCancelClickListener
            )
        }

        val alert: AlertDialog = alertBuilder.create()
        alert.show()
    }

    /**
     * Same shape as showAlertDialog with call wording. The dialog does not place a call itself;
     * onClickListener must do that.
     */
    fun showPhoneDialog(
        title: String,
        onClickListener: DialogInterface.OnClickListener,
        onCancelClickListener: DialogInterface.OnClickListener?
    ) {
        val alertBuilder =
            AlertDialog.Builder(globalContext)
        alertBuilder.setMessage(title)
        alertBuilder.setCancelable(true)

        alertBuilder.setPositiveButton(
            "Bel nu",
            onClickListener
        )

        if (onCancelClickListener == null) {
            alertBuilder.setNegativeButton(
                "Annuleren", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
            )
        } else {
            alertBuilder.setNegativeButton(
                "Annuleren",
                onCancelClickListener
            )
        }

        val alert: AlertDialog = alertBuilder.create()
        alert.show()
    }

    /**
     * A showing spinner is cancelled and dismissed before being replaced, so no orphaned window
     * stays on screen. The new spinner is configured but not shown.
     */
    fun createProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.cancel()
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
        progressDialog = ProgressDialog(globalContext, R.style.CustomAlertDialogStyle)
        progressDialog!!.isIndeterminate = true
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
    }

    /**
     * Acts only when a spinner exists and is not already showing. Each show builds a fresh
     * instance via createProgressDialog.
     */
    fun showProgressDialog() {
        if (progressDialog != null) {
            if (!progressDialog!!.isShowing) {
                createProgressDialog()
                // use try catch block to detect bad token exception
                try {
                    // setContentView runs after show() so the custom layout replaces the content
                    // the dialog sets up while being shown.
                    val layout = View.inflate(globalContext, R.layout.custom_loading_dialog, null)
                    progressDialog!!.show()
                    progressDialog!!.setContentView(layout)
                } catch (e: WindowManager.BadTokenException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                // The cancel runs 150 ms later on the calling thread's Looper, so this must be
                // called from a thread that has one. The runnable reads progressDialog when it
                // runs, so it acts on whichever instance is current at that moment.
                Handler().postDelayed({
                    if (progressDialog != null) {
                        if (progressDialog!!.isShowing) progressDialog!!.cancel()
                    }
                }, 150)
            }
        }
    }

    /**
     * Opens at today's date. Picker months are zero-based like Calendar's, so they are stored
     * unchanged. The text is zero-padded dd-MM-yyyy; for example, day 5 of the third month gives
     * "05-03-" followed by the four-digit year.
     */
    fun showDatePickerView(textView: EditText) {
        val myCalendar = Calendar.getInstance()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            val dateFormat = SimpleDateFormat("dd-MM-yyyy")
            textView.setText(dateFormat.format(myCalendar.time))
        }

        DatePickerDialog(
            globalContext, dateSetListener, myCalendar.get(
                Calendar.YEAR
            ), myCalendar.get(
                Calendar.MONTH
            ), myCalendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Starts at 00:00 rather than the current time, with the default theme (0) and a 24-hour view.
     * Only the time is formatted; for example, hour 9 and minute 5 give "09:05".
     */
    fun showTimePickerView(textView: EditText) {
        val myCalendar = Calendar.getInstance()

        val timePickerDialog = TimePickerDialog(
            globalContext,
            0,
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                myCalendar.set(Calendar.HOUR_OF_DAY, hour)
                myCalendar.set(Calendar.MINUTE, minute)
                textView.setText(SimpleDateFormat("HH:mm").format(myCalendar.time))
            },
            0,
            0,
            true
        )

        timePickerDialog.show()
    }

    /**
     * With a null calendar, the picker opens at today using a new Calendar. Otherwise it opens at
     * the caller's date, and the selection is written back into that caller-owned Calendar. The
     * callback gets d-M-yyyy without zero padding, with the month shifted by +1; for example, day
     * 5 at month index 2 gives "5-3-" followed by the year.
     */
    fun showDatePickerView(myCalendar: Calendar?, completionHandler: (selectedDate: String) -> Unit) {
        if (myCalendar == null) {
            // This local Calendar shadows the null parameter for the rest of this branch.
            val myCalendar = Calendar.getInstance()

            val dateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, month)
                    myCalendar.set(Calendar.DAY_OF_MONTH, day)
                    val date =
                        myCalendar.get(Calendar.DAY_OF_MONTH).toString() + "-" + (myCalendar.get(
                            Calendar.MONTH
                        ) + 1).toString() + "-" + myCalendar.get(Calendar.YEAR).toString()
                    completionHandler.invoke(date)
                }

            DatePickerDialog(
                globalContext, dateSetListener, myCalendar.get(
                    Calendar.YEAR
                ), myCalendar.get(
                    Calendar.MONTH
                ), myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        } else {
            val dateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, month)
                    myCalendar.set(Calendar.DAY_OF_MONTH, day)
                    val date =
                        myCalendar.get(Calendar.DAY_OF_MONTH).toString() + "-" + (myCalendar.get(
                            Calendar.MONTH
                        ) + 1).toString() + "-" + myCalendar.get(Calendar.YEAR).toString()
                    completionHandler.invoke(date)
                }

            DatePickerDialog(
                globalContext, dateSetListener, myCalendar.get(
                    Calendar.YEAR
                ), myCalendar.get(
                    Calendar.MONTH
                ), myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

    }

    /**
     * The date picker opens at today, and picking a date chains into a time picker starting at
     * 00:00. If the time picker is dismissed, textView is left unchanged.
     */
    fun showDateTimePickerView(textView: EditText) {
        val myCalendar = Calendar.getInstance()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)

            val timePickerDialog = TimePickerDialog(
                globalContext,
                0,
                TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    val minuteString: String?
                    minuteString = if (minute < 10) {
                        "0$minute"
                    } else {
                        minute.toString()
                    }
                    textView.setText(hour.toString() + ":" + minuteString + " " + myCalendar.get(
                        Calendar.DAY_OF_MONTH
                    ).toString() + "-" + (myCalendar.get(Calendar.MONTH) + 1).toString() + "-" + myCalendar.get(Calendar.YEAR).toString())
                },
                0,
                0,
                true
            )

            timePickerDialog.show()
        }

        DatePickerDialog(
            globalContext, dateSetListener, myCalendar.get(
                Calendar.YEAR
            ), myCalendar.get(
                Calendar.MONTH
            ), myCalendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
