/*
 * Lists the available games from a fixed in-code list. Tapping the entry whose id is "1" opens
 * ColorSwitch, and the back button closes the screen.
 */
package cny.sency.com.senayancity.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.RecyclerTouchListener;
import cny.sency.com.senayancity.games.ColorSwitch;
import cny.sency.com.senayancity.games.GameListAdapter;
import cny.sency.com.senayancity.games.GameListArray;
import cny.sency.com.senayancity.handler.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GameList extends AppCompatActivity {
    RecyclerView recycle;
    Button back;
    private GameListAdapter mAdapter;
    private final List<GameListArray> gameList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        recycle = findViewById(R.id.recyclerView);
        back = findViewById(R.id.backprof);
        // The only entry; its id "1" is what the tap handler matches.
        gameList.add(new GameListArray("test", "1"));
        mAdapter = new GameListAdapter(getApplicationContext(), gameList);
        recycle.setAdapter(mAdapter);
        recycle.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
        recycle.setItemAnimator(new DefaultItemAnimator());
        recycle.addOnItemTouchListener(new RecyclerTouchListener(
                getApplicationContext(),
                recycle,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        try {
                            GameListArray gList = gameList.get(position);
                            // Only id "1" opens a game; taps on other ids do nothing.
                            if (gList.getId().equals("1")){
                                Intent intent = new Intent(getApplicationContext(), ColorSwitch.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the game is started
                                // from the application context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        }
                        catch (IndexOutOfBoundsException e) {
                            // A tap whose position is past the end of the list is caught and
                            // ignored.
                            System.out.println("Wrong index number, please enter correct number. " + e);
                        }
                    }
                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the one beneath it.
                finish();
            }
        });
    }
}
