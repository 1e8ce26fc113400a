/*
 * Lets the user edit a table of payouts per combination, compute its expected value and dispersion
 * through a native routine, and save or reload tables as serialized files. Rows live in
 * linesToShow, which the adapter edits in place through typing, single taps and hold-to-repeat
 * buttons. combMapping translates between those 14 rows and the 19 slots the native call uses. The
 * Calculate button runs calculate() in a CalculateTask that blocks touches while it works, then
 * writes the results into table and refreshes the list. Any payout edit zeroes the stored results,
 * and both save paths recompute when both values are zero. The name of the last saved or opened
 * table is kept in shared preferences and reopened on start.
 */
package ru.telvidor.oasispokerbonuscalculator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements OnKeyboardVisibilityListener {

    private final String TAG = "myLogs";

    static {
        // Loaded once when the class initializes, so the native EvBonus is bound before any
        // instance can call it.
        System.loadLibrary("native-lib");
    }
    /**
     * The arrays use the 19-slot order of combMapping. The caller reads amountOfComb and
     * dispersionOut[0] back after the call, and the return value is rescaled in calculate().
     */
    public native double EvBonus(int[] perCombPayments, int[] amountOfComb, double[] dispersionOut);

    Context context;
    Toolbar toolbar;
    RecViewAdapter adapter;
    RecyclerView rv;
    Button calc;

    TextView mathExpValue;
    /**
     * True once the current table was read from or written to a file; it enables the Save menu
     * item and makes Save overwrite instead of asking for a name.
     */
    boolean isCurrentTableSaved;
    ProgressBar progressBar;
    ConstraintLayout constraintLayout;
    ConstraintLayout mainConstraintLayout;

    final int totalLinesCount = 19;
    final int linesToShowCount = 14;
    /**
     * Maps each of the 19 native slots to a display row 0..13, or -1 for slots with no row; it is
     * filled by initializeCombinationsMappingArray before any table is opened.
     */
    int[] combMapping = new int[totalLinesCount];

    /**
     * The current table; edits zero its results and calculate() fills them in again.
     */
    Table table;
    /**
     * The rows the adapter shows and edits in place; calculate() reads payouts from this array and
     * writes counts and probabilities back into it.
     */
    Line[] linesToShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progressBar);
        constraintLayout = findViewById(R.id.constraintLayout);

        mainConstraintLayout = findViewById(R.id.mainConstraintLayout);
        // Touching outside the list hides the keyboard; returning false lets the touch go on to
        // normal handling.
        mainConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rv.getWindowToken(), 0);
                return false;
            }
        });


        mathExpValue = findViewById(R.id.mathExpValue);
        // Created before a table opens, because openDefaultTable and openSavedTable both notify
        // it.
        adapter = new RecViewAdapter();

        // Must come before openStartTable, because openDefaultTable builds its rows from the
        // mapping.
        initializeCombinationsMappingArray();
        openStartTable();

        rv = findViewById(R.id.recyclerView);
        // Keeps up to 13 off-screen holders cached, so rows scrolled back into view are reattached
        // rather than rebound.
        rv.setItemViewCacheSize(linesToShowCount - 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rv.getWindowToken(), 0);
                return false;
            }
        });

        // Created on the main thread, so messages from the hold-to-repeat threads update the
        // payout fields on that thread.
        handler = new MainHandler(this);
        calc = findViewById(R.id.calculate);
        calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first runs the focus listener of a payout field being edited,
                // which turns an empty entry into 0 before calculating.
                rv.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rv.getWindowToken(),0);
                new CalculateTask().execute();
            }
        });

        setKeyboardVisibilityListener(this);
    }

    /**
     * Five slots (0, 1, 2, 10, 11) get -1 and the other fourteen map to rows 0..13 exactly once
     * each, so every display row gets a line; for example slot 12 feeds row 0 and slot 3 feeds row
     * 7.
     */
    private void initializeCombinationsMappingArray(){
        combMapping[0] = -1;
        combMapping[1] = -1;
        combMapping[2] = -1;
        combMapping[3] = 7;
        combMapping[4] = 6;
        combMapping[5] = 5;
        combMapping[6] = 4;
        combMapping[7] = 3;
        combMapping[8] = 2;
        combMapping[9] = 1;
        combMapping[10] = -1;
        combMapping[11] = -1;
        combMapping[12] = 0;
        combMapping[13] = 12;
        combMapping[14] = 11;
        combMapping[15] = 10;
        combMapping[16] = 9;
        combMapping[17] = 8;
        combMapping[18] = 13;
    }
    /**
     * Builds a new unsaved table: for each mapped slot i, row combMapping[i] takes name comb[i]
     * with zero payout, count and probability. Rows 0..6 then get preset payouts from 1000 down to
     * 25, and rows 7..13 stay at 0.
     */
    private void openDefaultTable(){
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        String[] comb = getResources().getStringArray(R.array.Combinations);
        linesToShow = new Line[linesToShowCount];

        for (int i = 0; i < combMapping.length; i++) {
            if(!(combMapping[i] == -1)){
                linesToShow[combMapping[i]] = new Line(comb[i],0,0,0.0);
            }
        }
        linesToShow[0].setPayout(1000);
        linesToShow[1].setPayout(500);
        linesToShow[2].setPayout(200);
        linesToShow[3].setPayout(70);
        linesToShow[4].setPayout(50);
        linesToShow[5].setPayout(40);
        linesToShow[6].setPayout(25);

        table = new Table("DefaultTable", linesToShow, 0.0, 0.0);

        isCurrentTableSaved = false;
        mathExpValue.setText(table.getMathExp().toString());
        adapter.notifyDataSetChanged();
        // Rebuilds the menu so onPrepareOptionsMenu disables Save for the unsaved table.
        invalidateOptionsMenu();
    }
    /**
     * Shows the table already placed in the table field, makes its row array the displayed one,
     * and stores its name as the table to reopen on the next start.
     */
    private void openSavedTable() {
        getSupportActionBar().setTitle(table.getName());

        linesToShow = table.getTablelinesList();

        isCurrentTableSaved = true;
        mathExpValue.setText(table.getMathExp().toString());
        adapter.notifyDataSetChanged();

        SharedPreferences sPref = getSharedPreferences("StartTable", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("TableName", table.getName());
        ed.apply();

        invalidateOptionsMenu();
    }

    /**
     * Called on every payout edit so stale results are neither shown nor saved; both values at
     * zero later tell the save paths to recompute.
     */
    public void setResultsToZero(){
        table.setMathExp(0.0);
        table.setDispersion(0.0);
        mathExpValue.setText("0");
    }

    /**
     * Runs on the CalculateTask worker thread. It copies each mapped row's payout into its native
     * slot, leaving unmapped slots at 0, calls EvBonus, and maps the returned per-slot counts back
     * into the rows.
     */
    private void calculate() {

        int[] perCombPayments = new int[totalLinesCount];
        int[] amountOfComb = new int[totalLinesCount];
        double[] dispersion = new double[1];
        // Divisor applied to each slot count when computing row probabilities.
        final int totalCombCount = 2598960;

        double mathExp;
        double dispersionDouble;

        for (int i = 0; i < totalLinesCount; i++) {
            // Skips unmapped slots and any mapping that points past the current row array's
            // length.
            if (!(combMapping[i] == -1 || combMapping[i] >= linesToShow.length)) {
                perCombPayments[i] = linesToShow[combMapping[i]].getPayout();
            }
        }

        // Scaling by 10000, rounding and dividing by 100 gives the returned value times 100 to two
        // decimals: 0.012345 becomes 123.45, then 123, then 1.23.
        mathExp = EvBonus(perCombPayments, amountOfComb, dispersion) * 10000;
        mathExp = (double) Math.round(mathExp) / 100;
        // Dispersion is rounded to two decimals the same way: 3.14159 becomes 314.159, then 314,
        // then 3.14.
        dispersionDouble = dispersion[0] * 100;
        dispersionDouble = (double) Math.round(dispersionDouble) / 100;

        for (int i = 0; i < totalLinesCount; i++) {
            if (!(combMapping[i] == -1 || combMapping[i] >= linesToShow.length)) {
                linesToShow[combMapping[i]].setCount(amountOfComb[i]);
                // Probability is count / totalCombCount as a percent, rounded to five decimals: a
                // count of 4 gives 0.000153908, times 100000 is 15.39, rounded 15, so 0.00015.
                linesToShow[combMapping[i]].setProb(
                        (double) Math.round(((double) amountOfComb[i] / totalCombCount) * 100 * 100000) / 100000);
            }
        }

        table.setMathExp(mathExp);
        table.setDispersion(dispersionDouble);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_main, menu);
        // Open starts disabled when internal storage holds no files.
        if (fileList().length == 0) {
            menu.findItem(R.id.openItem).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-enables Open once a file exists, for example after the first save; it never disables
        // Open here.
        if (fileList().length != 0) {
            menu.findItem(R.id.openItem).setEnabled(true);
        }

        // Save is enabled only for a table that already has a file.
        if (!isCurrentTableSaved) {
            menu.findItem(R.id.saveItem).setEnabled(false);
        } else {
            menu.findItem(R.id.saveItem).setEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the return from the saved-files screen: result code 1 resets to the default table,
     * and a returned intent carries a Table under "Table" that is then opened as saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            openDefaultTable();
        }
        if (data != null) {
            table = (Table) data.getSerializableExtra("Table");
            openSavedTable();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.saveItem:
                // Save overwrites only when the table already has a file; otherwise it asks for a
                // name.
                if (isCurrentTableSaved) {
                    saveTableDialog();
                } else {
                    saveTableAsDialog();
                }
                break;
            case R.id.saveAsItem:
                saveTableAsDialog();
                break;
            case R.id.createItem:
                openDefaultTable();
                break;
            case R.id.openItem:
                // Passes the current table name and waits for the answer in onActivityResult under
                // request code 1.
                Intent intent = new Intent(this, SavedFilesActivity.class);
                intent.putExtra("OpenTable", table.getName());
                startActivityForResult(intent, 1);
                break;
            case R.id.helpItem:
                Intent intentInfo = new Intent(context, InfoActivity.class);
                startActivity(intentInfo);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On the main thread it blocks window touches and shows the overlay and progress bar, then
     * runs calculate() on a worker thread. Afterwards it shows the expected value, refreshes all
     * rows with the new counts and probabilities, and restores touch input.
     */
    public class CalculateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            constraintLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            calculate();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mathExpValue.setText(table.getMathExp().toString());
            adapter.notifyDataSetChanged();
            constraintLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Asks for a name and saves the table under it; when the table already has a file, its name is
     * put in the field and preselected.
     */
    private void saveTableAsDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_as, null);
        final EditText tableNameInput = dialogView.findViewById(R.id.tableNameInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.saveAsItem))
                .setIcon(R.drawable.ic_save)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Left empty because the real handler is attached after show(); the builder's
                    // own button would dismiss the dialog even when the name is empty.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setView(dialogView);

        final AlertDialog dialog = builder.create();

       // Focus and keyboard are requested once the dialog is showing, since the field is only on
       // screen then.
       dialog.setOnShowListener(new DialogInterface.OnShowListener() {
           @Override
           public void onShow(DialogInterface dialogInterface) {
                tableNameInput.requestFocus();
                if(isCurrentTableSaved){
                    tableNameInput.setText(table.getName());
                    tableNameInput.selectAll();
                }
               InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
               inputManager.showSoftInput(tableNameInput, 0);
           };
       });

        dialog.show();

        // getButton returns the button only after show(); replacing its listener keeps the dialog
        // open until a nonempty name is entered.
        Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableNameInput.getText().toString().isEmpty()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.toastWhenEnterTableName), Toast.LENGTH_SHORT).show();
                } else {
                    table.setName(tableNameInput.getText().toString());
                    dialog.dismiss();
                    // Results are zero after any edit, so the table is recalculated and get()
                    // waits for it before writing; exceptions from the wait are ignored and the
                    // save still goes ahead.
                    if ((table.getMathExp() == 0) && (table.getDispersion() == 0)) {
                        try {
                            new CalculateTask().execute().get();
                        } catch (Exception e) {
                            ;
                        }
                    }
                    saveToInternalStorage();
                }
            }
        });
    }

    private void saveTableDialog() {
        // Puts the edited rows into the table before it is written.
        table.setTablelinesList(linesToShow);
        if ((table.getMathExp() == 0) && (table.getDispersion() == 0)) {
            try {
                // Waits for calculate(), as Save as does, so the file carries computed results.
                new CalculateTask().execute().get();
            } catch (Exception e) {
                ;
            }
        }
        saveToInternalStorage();
    }

    /**
     * Writes the table with Java serialization to a private internal file named after the table,
     * replacing any file of that name. On success it stores the name as the start table, shows it
     * in the toolbar and marks the table saved. Any exception only shows a failure toast and
     * leaves the saved flag unchanged.
     */
    private void saveToInternalStorage() {
        try {
            ObjectOutputStream objOST = new ObjectOutputStream(openFileOutput(table.getName(), MODE_PRIVATE));
            objOST.writeObject(table);
            objOST.flush();
            objOST.close();
            Toast.makeText(context, getResources().getString(R.string.toastWhenFileWasSaved)
                    + " \"" + table.getName() + "\"", Toast.LENGTH_SHORT).show();

            SharedPreferences sPref = getSharedPreferences("StartTable", MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("TableName", table.getName());
            ed.apply();

            getSupportActionBar().setTitle(table.getName());
            isCurrentTableSaved = true;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.toastWhenFileWasNotSaved)
                    + " \"" + table.getName() + "\"", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reopens the table named in shared preferences, or the default table when no name is stored.
     * A stored name is looked up among the internal files; an IOException while reading opens the
     * default table, and a ClassNotFoundException only prints its trace.
     */
    private void openStartTable() {
        SharedPreferences sPref = getSharedPreferences("StartTable", MODE_PRIVATE);
        String startTableName = sPref.getString("TableName", "DefaultTable");
        if (startTableName.equals("DefaultTable")) {
            openDefaultTable();
        } else {
            String[] filesList = fileList();
            for (String fileName : filesList) {
                if (fileName.equals(startTableName)) {
                    try {
                        // A successful read replaces table, and openSavedTable then makes its rows
                        // the displayed ones.
                        ObjectInputStream objIS = new ObjectInputStream(openFileInput(fileName));
                        table = (Table) objIS.readObject();
                        objIS.close();
                        openSavedTable();

                    } catch (IOException e) {
                        openDefaultTable();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A start table whose file is gone or unreadable also falls back to the default table.
            if (table == null) {
                openDefaultTable();
            }
        }
    }

    /**
     * Watches layout passes of the content view and reports changes between keyboard shown and
     * hidden to the listener.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {

        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // Threshold in dp for treating a shrink of the visible frame as a keyboard: 100, plus
            // 48 on Lollipop and later.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        EstimatedKeyboardDP,
                        parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // Root height minus visible frame height. At density 3 the 148 dp threshold is 444
                // px, so a 2000 px root with 1100 px visible gives 900 and counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Only changes are reported; further layouts in the same state are ignored.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    /**
     * When the keyboard hides, clearing focus runs the payout focus listener, which zeroes results
     * and turns an empty payout into 0.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if(!visible){
        rv.clearFocus();
        }
    }

    /**
     * Binds one row per entry of linesToShow. Each holder owns one text watcher that writes typed
     * payouts straight into the row at the holder's current position.
     */
    private class RecViewAdapter extends RecyclerView.Adapter<RecViewAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recyclerview_element, parent, false);
            return new MyViewHolder(view, new MyTextWatcher());
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            // Updated before bind, because bind sets the payout text and so fires the watcher;
            // with the old position the new text would be written into the row bound before.
            holder.myTextWatcher.updatePosition(position);

            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return linesToShow.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private final TextView name, quan, prob;
            final MyTextWatcher myTextWatcher;

            private final EditText payout;
            private final ImageView up, down;

            MyViewHolder(View view, MyTextWatcher myTextWatcher)
            {
                super(view);

                this.myTextWatcher = myTextWatcher;
                name = view.findViewById(R.id.name);
                payout = view.findViewById(R.id.payout);
                payout.addTextChangedListener(this.myTextWatcher);

                quan = view.findViewById(R.id.quan);
                prob = view.findViewById(R.id.prob);
                up = view.findViewById(R.id.up);
                down = view.findViewById(R.id.down);

                // Returns false so the press still reaches the long-click and click listeners.
                up.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                            setResultsToZero();
                            // Releasing the button, or a cancelled touch, stops the repeat thread
                            // and marks results stale.
                            flagUp = false;
                        }
                        return false;
                    }
                });
                up.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Starts a thread that adds one step every 150 ms for as long as flagUp
                        // stays true.
                        flagUp = true;
                        final int position = getAdapterPosition();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                currentPayout = linesToShow[position].getPayout();
                                while (flagUp) {
                                    if(currentPayout >= 50) {
                                        currentPayout += 5;
                                    } else{
                                        currentPayout += 1;
                                    }
                                    linesToShow[position].setPayout(currentPayout);
                                    // The worker thread cannot touch views, so it sends the new
                                    // value as what and the field as obj to the handler, which
                                    // sets the text on the main thread.
                                    handler.sendMessage(Message.obtain(handler, currentPayout, payout));
                                    try{
                                        Thread.sleep(150);
                                    }catch (InterruptedException e){
                                        ;
                                    }
                                }
                            }
                        }).start();
                        // Returning true consumes the long press, so the click listener does not
                        // add one more step on release.
                        return true;
                    }
                });
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A single tap steps once; setting the text also fires the watcher, which
                        // writes the same value again.
                        int position = getAdapterPosition();

                        currentPayout = linesToShow[position].getPayout();
                        // Up steps by 5 from 50 and by 1 below it, while down steps by 5 only
                        // above 50, so the two undo each other: 49 up gives 50, 50 up gives 55, 55
                        // down gives 50, 50 down gives 49.
                        if(currentPayout >= 50) {
                            currentPayout += 5;
                        } else{
                            currentPayout += 1;
                        }
                        linesToShow[position].setPayout(currentPayout);
                        payout.setText(String.valueOf(currentPayout));
                    }
                });

                down.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                            flagDown = false;
                            setResultsToZero();
                        }
                        return false;
                    }
                });
                down.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Repeats like the up thread, stepping by 5 only while the payout is above
                        // 50.
                        flagDown = true;
                        final int position = getAdapterPosition();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                currentPayout = linesToShow[position].getPayout();
                                while (flagDown) {
                                    if(currentPayout > 50) {
                                        currentPayout -= 5;
                                    } else{
                                        currentPayout -= 1;
                                    }
                                    linesToShow[position].setPayout(currentPayout);
                                    handler.sendMessage(Message.obtain(handler, currentPayout, payout));
                                    try{
                                        Thread.sleep(150);
                                    }catch (InterruptedException e){
                                        ;
                                    }
                                }
                            }
                        }).start();
                        return true;
                    }
                });
                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int position = getAdapterPosition();

                        currentPayout = linesToShow[position].getPayout();
                        if(currentPayout > 50) {
                            currentPayout -= 5;
                        } else{
                            currentPayout -= 1;
                        }
                        linesToShow[position].setPayout(currentPayout);
                        payout.setText(String.valueOf(currentPayout));
                    }
                });

                // On losing focus, results are zeroed and an empty field is stored and shown as 0;
                // the text watcher skips empty text, so without this step the row would keep its
                // last value.
                payout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {

                        if(!hasFocus){
                            setResultsToZero();
                            if(payout.getText().toString().isEmpty()){
                                linesToShow[getAdapterPosition()].setPayout(0);
                                payout.setText("0");
                            }
                        }
                    }
                });
            }
            /**
             * flagUp and flagDown are set by the listeners on the main thread and read by the
             * repeat threads as loop conditions; currentPayout holds the value being stepped.
             */
            boolean flagUp = false;
            boolean flagDown = false;
            int currentPayout;

            /**
             * Fills the row views from linesToShow; the probability is shown without trailing
             * zeros and with at most five fraction digits.
             */
            void bind(int position){
                DecimalFormat df = new DecimalFormat("#.#");
                df.setMaximumFractionDigits(5);

                Line currentLine = linesToShow[position];
                name.setText(currentLine.getName());
                quan.setText(String.valueOf(currentLine.getCount()));
                payout.setText(String.valueOf(currentLine.getPayout()));
                prob.setText(df.format(linesToShow[position].getProb()));
            }
        }

        /**
         * Tracks the row it belongs to through updatePosition and parses each nonempty text change
         * as an integer payout.
         */
        private class MyTextWatcher implements TextWatcher {

            private int position;

            public void updatePosition(int position) {
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().isEmpty()) {
                    linesToShow[position].setPayout(Integer.valueOf(s.toString()));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        }
    }

    /**
     * Holds the activity weakly, so pending messages do not keep it alive, and writes the text
     * only while the activity is still reachable.
     */
    static class MainHandler extends Handler{

        final WeakReference<MainActivity> wrActivity;

        private MainHandler(MainActivity mainActivity){
            wrActivity = new WeakReference<MainActivity>(mainActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(wrActivity.get() != null){
                ((EditText) msg.obj).setText(String.valueOf(msg.what));
            }
        }
    }
    /**
     * Assigned in onCreate before any repeat thread can send to it.
     */
    Handler handler;

}
