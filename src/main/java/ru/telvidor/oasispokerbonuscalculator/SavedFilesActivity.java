/*
 * Lists the app's private files as saved tables and lets the user open or delete them. onCreate
 * fills tables from fileList() and hands it to an inner RecyclerView adapter, whose holders bind
 * one name each. The toolbar delete item flips isDeleteVisible and rebinds every row so their
 * delete icons show or hide. Tapping a name deserializes that file into a Table and returns it in
 * the result intent. Tapping a delete icon removes the file, the list entry and, where it matches,
 * the stored start-table name.
 */
package ru.telvidor.oasispokerbonuscalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavedFilesActivity extends AppCompatActivity {

    TextView noFilesInMemoryTV;
    Context context;
    /**
     * Names of the saved files, kept in a mutable list so rows can be removed; adapter positions
     * index straight into it.
     */
    List<String> tables;
    RecyclerView rv;
    MyAdapter adapter;
    /**
     * When true, every bound row shows its delete icon, and the toolbar item's title offers the
     * opposite action.
     */
    boolean isDeleteVisible;
    Toolbar toolbar;
    /**
     * The toolbar delete item, stored only once it has been selected, so the delete handler can
     * hide it when storage becomes empty.
     */
    MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_files);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        isDeleteVisible = false;
        noFilesInMemoryTV = findViewById(R.id.noFilesInMemory);
        noFilesInMemoryTV.setVisibility(View.INVISIBLE);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList to allow
        // remove() when a file is deleted.
        tables = new ArrayList<>(Arrays.asList(fileList()));
        rv = this.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        rv.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_saved_files, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.deleteItem) {
            menuItem = item;
            if (isDeleteVisible) {
                isDeleteVisible = false;
                item.setTitle(getResources().getString(R.string.delete));
            }
            else{
                isDeleteVisible = true;
                item.setTitle(getResources().getString(R.string.cancel));
            }
            // Rebinding every row is what applies the new flag to the icons already on screen.
            adapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Result 1 tells the caller that the table named by the "OpenTable" extra is no longer
        // among the saved files, for example after being deleted here. A missing extra also counts
        // as absent, since contains(null) is false for this list of names.
        if(!tables.contains(getIntent().getStringExtra("OpenTable")))
            this.setResult(1);
        super.onBackPressed();
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_files_recyclerview_element, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return tables.size();
        }

        /**
         * Holds one row; bind sets both listeners each time, so a recycled view always acts on its
         * current name.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView deleteiv;
            private TextView filenametv;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.filenametv = itemView.findViewById(R.id.tableName);
                this.deleteiv = itemView.findViewById(R.id.deleteiv);
            }
            public void bind(int position) {
                final String tablename = tables.get(position);
                // The toggle is one flag for the whole list, so icon visibility is re-applied on
                // every bind rather than kept per row.
                if (isDeleteVisible)
                    deleteiv.setVisibility(View.VISIBLE);
                else
                    deleteiv.setVisibility(View.INVISIBLE);
                filenametv.setText(tablename);
                filenametv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Table table = null;
                        try {
                            // Each file is expected to hold one Java-serialized Table; any other
                            // content ends in the catch below.
                            ObjectInputStream objIS = new ObjectInputStream(openFileInput(tablename));
                            table = (Table) objIS.readObject();
                            objIS.close();
                        } catch (IOException | ClassNotFoundException e) {
                            // An unreadable file is reported, and the list stays open.
                            Toast.makeText(context, getResources().getString(R.string.toastWhenFileWasNotOpened)
                                    + " \"" + tablename + "\"", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("Table", table);
                        // The table goes back with RESULT_CANCELED.
                        setResult(RESULT_CANCELED, intent);
                        SavedFilesActivity.this.finish();
                    }
                });
                deleteiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is read back from the row's text, which bind set to
                        // tables.get(position), so it matches both the file name and the list
                        // entry.
                        String filename = filenametv.getText().toString();
                        // The boolean from delete() is ignored, so the entry leaves the list even
                        // if the file stays.
                        new File(getFilesDir(), filename).delete();
                        tables.remove(filename);
                        // If the deleted file was the stored start table, the preference falls
                        // back to "DefaultTable" so it no longer names the removed file.
                        String startTableName = getSharedPreferences("StartTable", MODE_PRIVATE).getString("TableName", "DefaultTable");
                        if(filename.equals(startTableName)) {
                            SharedPreferences.Editor editor = getSharedPreferences("StartTable", MODE_PRIVATE).edit();
                            editor.putString("TableName", "DefaultTable");
                            editor.apply();
                        }
                        // Emptiness is checked against storage through fileList(), not against
                        // tables; the empty message then appears and the delete item is hidden.
                        if(fileList().length == 0) {
                            noFilesInMemoryTV.setVisibility(View.VISIBLE);
                            menuItem.setVisible(false);
                        }
                        // A full refresh is used because the removed row's position is not tracked
                        // here.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
