/*
 * Runs one game screen in one of three modes, chosen by the game_mode_key extra: online through a
 * Colyseus room, against an AiMover, or among local players on one device. onCreate builds a
 * GameState, gives its grid to the board view and its player list to the scoreboard, then installs
 * a tap listener. Offline, taps go straight to makeMove. Online, taps only go to sendMove, and the
 * board changes when the server adds the edge and edges.onAdd calls makeMove. makeMove updates the
 * shared GameState, redraws the views, starts the AI's turn or calls showGameOver, and leaveGame
 * ends the game by clearing the stored reconnection keys and finishing the activity.
 */
package me.galvovex.poojyamvettuonline.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.game.base.audio.SoundPlayer;

import poojyam.vettu.app.AppConfig;
import poojyam.vettu.app.activity.BaseActivity;
import poojyam.vettu.app.activity.InterstitialLoadCallback;
import poojyam.vettu.app.activity.RoomListener;
import poojyam.vettu.app.activity.FullScreenCallback;
import poojyam.vettu.app.adapter.ScoreboardAdapter;
import poojyam.vettu.app.adapter.resources.Palette;
import poojyam.vettu.app.model.GameState;
import poojyam.vettu.app.model.AiMover;
import poojyam.vettu.app.model.GamePlayer;
import poojyam.vettu.app.dialog.DismissClickListener;
import poojyam.vettu.app.dialog.MessageDialog;
import poojyam.vettu.app.dialog.ScoreDialog;
import poojyam.vettu.app.util.AppSettings;
import poojyam.vettu.app.util.UiUtils;

import io.colyseus.Client;
import io.colyseus.Room;
import io.colyseus.serializer.schema.Change;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.galvovex.poojyamvettuonline.PoojyamVettuApp;
import me.galvovex.poojyamvettuonline.R;
import me.galvovex.poojyamvettuonline.schema.Grid;
import me.galvovex.poojyamvettuonline.schema.Player;
import me.galvovex.poojyamvettuonline.ui.GameLayout;
import me.galvovex.poojyamvettuonline.ui.PaperLinearLayout;

public class GameActivity extends BaseActivity {

    public Client client;
    public LinearLayout gameRootLayout;
    public GameLayout boardLayout;
    public PaperLinearLayout container;
    /**
     * The single GameState that taps, the AI, server edges, the scoreboard adapter and the
     * game-over dialog all read and change; it is set in onCreate before any listener can fire.
     */
    public GameState game;
    public c.c.b.a.a.g.a_2 interstitialAd;
    public TextView winnerText;
    public TextView chatView;
    public ImageButton chatButton;
    public LinearLayout chatRoot;
    public Room<Grid> room;
    public SharedPreferences prefs;
    public EditText chatEditText;
    public RecyclerView scoreboard;
    public ScoreboardAdapter scoreboardAdapter;
    /**
     * True while the chat panel is shown; it decides whether incoming chat also shows a toast and
     * whether the back button only closes the panel.
     */
    public boolean chatOpen = false;
    public Context context;

    /**
     * Stays null except in AI mode, so the reference checks against game.currentPlayer never match
     * online or in local play.
     */
    public GamePlayer aiPlayer;
    public AiMover aiMover;
    public boolean drawSoundEnabled;
    /**
     * 15 means a game against the AI (also the default when the extra is missing), 255 means local
     * players, and any other value means online.
     */
    public int gameMode;

    /**
     * Removes the room listener and the player and edge callbacks so the room stops calling into
     * this activity; with no room it does nothing.
     */
    public static void clearRoomListeners(GameActivity activity) {
        if (activity.room != null) {
            activity.room.setListener(null);
            activity.room.state.players.onChange = null;
            activity.room.state.edges.onChange = null;
            activity.room.state.players.onAdd = null;
            activity.room.state.players.onRemove = null;
        }
    }

    /**
     * Each message is followed by a blank line in the chat log; the toast shows only while the
     * panel is closed, so a message that arrives then is still seen.
     */
    public static void appendChatMessage(GameActivity activity, String content) {
        activity.chatView.append(content + "\n\n");
        if (!activity.chatOpen) Toast.makeText(activity.context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the value it stored; the field stays null until this is called, and showGameOver
     * checks for null before using it.
     */
    public static c.c.b.a.a.g.a_2 setInterstitialAd(GameActivity activity, c.c.b.a.a.g.a_2 ad) {
        return activity.interstitialAd = ad;
    }

    public final void showToastResource(int resource) {
        Toast.makeText(context, getResources().getString(resource), Toast.LENGTH_SHORT).show();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        context = this;

        // This private file holds the reconnection keys prev_game_key and session_id_key, and the
        // player_name used offline.
        prefs = context.getSharedPreferences("POOJYAM_PREF", MODE_PRIVATE);

        // Runs only when ads are enabled; the InterstitialLoadCallback is handed this activity.
        if (AppSettings.isAdsEnabled(this)) {
            a.a.b.a.c_2.a(this, initializationStatus -> {

            });

            c.c.b.a.a.e_2 adRequest = new c.c.b.a.a.e_2(new c.c.b.a.a.e_2.a_2());
            c.c.b.a.a.g.a_2.a(
                    this,
                    AppConfig.adUnitId,
                    adRequest,
                    new InterstitialLoadCallback(this)
            );
        }

        gameRootLayout = findViewById(R.id.game_root_layout);
        boardLayout = findViewById(R.id.squareLayout);
        scoreboard = findViewById(R.id.game_score_board_rv);
        winnerText = findViewById(R.id.game_leaderboard_winner);
        container = findViewById(R.id.game_container);
        chatButton = findViewById(R.id.chat_button);
        chatRoot = findViewById(R.id.chat_root);
        chatEditText = findViewById(R.id.chat_edittext);
        chatView = findViewById(R.id.chat_view);
        ImageButton chatSend = findViewById(R.id.chat_send);

        // The container is highlighted while play goes on and is unhighlighted and roughened in
        // showGameOver.
        container.highlight();
        boardLayout.setAnimationEnabled(AppSettings.getPrefs(this)
                .getBoolean("animation_enabled", true));
        // Read once here, so changing the setting mid-game has no effect until the screen is
        // created again.
        drawSoundEnabled = AppSettings.isDrawSoundEnabled(this);
        gameMode = getIntent().getIntExtra("game_mode_key", 15);

        /* Online Mode */
        if (gameMode != 15 && gameMode != 255) {
            // Online mode only: the chat button is shown, and each press flips chatOpen, either
            // opening the panel or closing it through hideChat.
            chatButton.setVisibility(View.VISIBLE);
            chatButton.setOnClickListener(v -> {
                chatOpen = !chatOpen;
                if (chatOpen) {
                    chatRoot.setVisibility(View.VISIBLE);
                    chatButton.setImageResource(R.drawable.ic_close_black);
                }
                else {
                    hideChat();
                }
            });
            chatView.setMovementMethod(new ScrollingMovementMethod());

            /* Client initialization */
            client = ((PoojyamVettuApp) getApplication()).connection.client;
            // The room is already joined before this activity starts and is taken from the
            // application's connection object rather than joined here.
            room = ((PoojyamVettuApp) getApplication()).connection.room;
            Room<Grid> joinedRoom = room;

            // Set the shared preference acting as reconnection token - if the client gets disconnected
            prefs.edit().putString("prev_game_key", joinedRoom.getId())
                    .apply();
            // showDisconnectedDialog reads both keys back for client.reconnect, and leaveGame sets
            // them to "invalid".
            prefs.edit().putString("session_id_key", joinedRoom.getSessionId())
                    .apply();

            Grid state = joinedRoom.state;
            // The server sends rows and columns as numbers that are cast to int, and every grid
            // cell starts out true.
            int rows = (int) state.rows;
            int columns = (int) state.columns;
            boolean[][] grid = new boolean[rows][columns];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    grid[i][j] = true;
                }
            }

            game = new GameState();
            game.rows = rows;
            game.columns = columns;
            game.grid = grid;
            // Players are added only while status is still 1, before game.start() runs further
            // down; the check inside the loop throws if that order is broken.
            game.status = 1;

            int index = 0;
            // Players get colors by their position in the room's player map, taking one entry of
            // Palette.playerColorIds each, so player order follows the map's iteration order.
            for (Player player : joinedRoom.state.players.items.values()) {
                GamePlayer gamePlayer = new GamePlayer(
                        player.id,
                        player.name,
                        getResources().getColor(
                                Palette.playerColorIds[index++]),
                        player.letter,
                        (int) player.avatar);
                if (game.status != 1) {
                    throw new IllegalStateException("Game already started");
                }
                game.players.add(gamePlayer);
            }
            boardLayout.setGrid(game.grid);
            setupScoreboard();
            /* Game has been initialized with the state provided
             * Board has been created
             * Scoreboard has been set up
             * */
            game.start();
            // The container border shows the color of the player to move; makeMove updates it
            // after each move.
            container.setPlayerColor(game.currentPlayer.color);
            // Listeners are attached only after game and scoreboardAdapter exist, because
            // triggerAll inside attachRoomListeners replays existing edges through makeMove at
            // once.
            attachRoomListeners(joinedRoom);

            // A tap is sent only when the player to move has this client's session id. The local
            // board is not changed here; it changes when the server adds the edge and edges.onAdd
            // applies it through makeMove.
            boardLayout.setOnTapListener((r1, c1, r2, c2) -> {
                try {
                    if (game.currentPlayer.id.equals(joinedRoom.getSessionId())) {
                        sendMove(r1, c1, r2, c2);
                    }
                    else {
                        showToastResource(R.string.wait_for_your_move);
                    }
                }
                catch (IllegalArgumentException iae) {
                    showToastResource(R.string.invalid_move);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            runOnUiThread(this::refreshScoreboard);
        }

        else {
            // The extras add one to both counts: the default of 4 gives a 5 by 5 grid, and 2 gives
            // a 3 by 3 grid.
            int numRows = getIntent().getIntExtra("intent_row_count", 4) + 1;
            int numCols = getIntent().getIntExtra("intent_column_count", 4) + 1;
            int numPlayers = getIntent().getIntExtra("intent_player_count", 2);
            boolean[][] grid = new boolean[numRows][numCols];
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    grid[i][j] = true;
                }
            }
            boardLayout.setGrid(grid);
            game = new GameState();
            game.rows = grid.length;
            game.columns = grid[0].length;
            game.grid = grid;
            game.status = 1;

            // The first letter of the name, upper-cased, becomes the player's label; an empty
            // stored name would make substring(0, 1) throw.
            String playerName = prefs.getString("player_name", getResources().getString(R.string.player_1_name));
            int color = getResources().getColor(R.color.player_blue);
            game.addPlayer("0",
                    playerName,
                    color,
                    playerName.substring(0, 1).toUpperCase(),
                    AppSettings.getAvatar(context));
            container.setPlayerColor(color);

            /* AI Mode */
            if (15 == gameMode) {
                /* PoojyamVettu with AI */
                int pcColor = (color == Color.MAGENTA) ? Color.RED : Color.MAGENTA;
                // The AI is magenta, or red when the human's color is already magenta, so the two
                // colors never match.
                String pcName = getResources().getString(R.string.pavanayi);

                // The returned GamePlayer is kept so later code can compare it by reference with
                // game.currentPlayer.
                aiPlayer = game.addPlayer("1",
                        pcName,
                        pcColor, pcName.substring(0, 1), -43);
                // The callback checks again that it is still the AI's turn before applying the
                // move, so a move computed for a turn that has since passed is dropped.
                aiMover = new AiMover(m -> {
                    if (game.currentPlayer == aiPlayer) {
                        makeMove(m.r1, m.c1, m.r2, m.c2);
                    }
                });
            }
            else {
                /* PoojyamVettu with local players */
                for (int i = 1; i < numPlayers; i++) {
                    // Local players get ids "1" up to numPlayers minus 1. Their name, color and
                    // avatar come from Palette by the same index i, so for 3 players, i is 1 and
                    // then 2.
                    game.addPlayer(String.valueOf(i),
                            getResources().getString(Palette.playerNames[i]),
                            getResources().getColor(Palette.aiColorIds[i]),
                            getResources().getString(Palette.playerNames[i]).substring(0, 1),
                            i);
                }
            }
            // Set up only after every player is added, because the number of scoreboard columns
            // depends on the player count.
            setupScoreboard();

            // Offline taps change the board at once. Because makeMove rethrows
            // IllegalArgumentException when there is no room, a rejected edge shows invalid_move
            // here, and taps made while the AI is to move only get a wait toast.
            boardLayout.setOnTapListener((r1, c1, r2, c2) -> {
                try {
                    if (game.currentPlayer != aiPlayer) {
                        makeMove(r1, c1, r2, c2);
                    }
                    else {
                        showToastResource(R.string.wait_for_your_move);
                    }
                }
                catch (IllegalArgumentException iae) {
                    showToastResource(R.string.invalid_move);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            game.start();
        }
    }

    /**
     * The adapter keeps game.players itself, so later score changes need only
     * notifyDataSetChanged. Up to 4 players use 2 columns and 5 or more use 3: 4 players fill 2
     * rows of 2, and 5 players fill 3 plus 2.
     */
    public final void setupScoreboard() {
        scoreboardAdapter = new ScoreboardAdapter(game.players, item -> { });
        scoreboard.setAdapter(scoreboardAdapter);
        if (game.players.size() <= 4) {
            scoreboard.setLayoutManager(new GridLayoutManager(context, 2));
        }
        else {
            scoreboard.setLayoutManager(new GridLayoutManager(context, 3));
        }
        scoreboardAdapter.notifyDataSetChanged();
    }

    /**
     * Checked in this order: an open chat panel is only closed; if any player is offline, the game
     * is left with no prompt; otherwise the player is asked to confirm.
     */
    @Override public void onBackPressed() {
        if (chatOpen) {
            hideChat();
            return;
        }
        else if (!game.allPlayersOnline()) {
            leaveGame();
            return;
        }
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(R.string.end_game_question);
        messageDialog.setMessage(context.getString(R.string.end_game_question_message));
        messageDialog.setPositiveButton(getResources().getString(R.string.continue_game), v -> messageDialog.dismiss());
        messageDialog.setNegativeButton(getResources().getString(R.string.end_game), v -> {
            leaveGame();
            messageDialog.dismiss();
        });
        messageDialog.show();
    }

    /**
     * Reconnect uses the room id and session id stored in onCreate, and "invalid" when they are
     * missing. On success the new room replaces the field and gets fresh listeners. Dialog and
     * toast work is posted with runOnUiThread because Android views must be touched on the main
     * thread. The dialog cannot be cancelled, so the player must choose reconnect or end game.
     */
    public void showDisconnectedDialog() {
        MessageDialog disconnectedDialog = new MessageDialog(this);
        disconnectedDialog.setMessage(getString(R.string.disconnected));
        disconnectedDialog.setPositiveButton(getString(R.string.reconnect), v -> client.reconnect(
                prefs.getString("prev_game_key", "invalid"),
                prefs.getString("session_id_key", "invalid"),
                Grid.class,
                reconnectedRoom -> {
                    room = reconnectedRoom;
                    attachRoomListeners(reconnectedRoom);
                    runOnUiThread(disconnectedDialog::dismiss);
                },
                e -> runOnUiThread(() ->
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show())));
        disconnectedDialog.setCancelable(false);
        disconnectedDialog.setNegativeButton(getString(R.string.end_game), v -> {
            leaveGame();
            disconnectedDialog.dismiss();
        });
        // Showing a dialog on an activity that is finishing would fail, so it is skipped then.
        if (!isFinishing()) {
            disconnectedDialog.show();
        }
    }

    /**
     * Leaves the room, if any, with true, then sets both reconnection keys to "invalid" so a later
     * reconnect does not target this game, and finishes the activity.
     */
    public final void leaveGame() {
        if (room != null) {
            room.leave(true);
        }
        logEvent("GAME_EVENT", "game_ended");
        prefs.edit().putString("prev_game_key", "invalid")
                .apply();
        prefs.edit().putString("session_id_key", "invalid")
                .apply();
        GameCleanup.run();
        finish();
    }

    /**
     * Leaves any room with false when the activity is destroyed; leaveGame, by contrast, passes
     * true.
     */
    @Override public void onDestroy() {
        if (room != null) {
            room.leave(false);
        }
        super.onDestroy();
    }

    public final void refreshScoreboard() {
        if (scoreboardAdapter != null) {
            scoreboardAdapter.notifyDataSetChanged();
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Builds a MOVE message whose keys keep their insertion order in the LinkedHashMap and sends
     * it. Nothing local changes here; the echoed edge is what updates the board.
     */
    public final void sendMove(int r1, int c1, int r2, int c2) {
        try {
            Map<String, Object> move = new LinkedHashMap<>();
            move.put("op", "MOVE");
            move.put("r1", r1);
            move.put("c1", c1);
            move.put("r2", r2);
            move.put("c2", c2);
            Log.i("PoojyamGameActivity", "Move: " + move);
            runOnUiThread(() -> room.send(move));
        }
        catch (IllegalArgumentException iae) {
            showToastResource(R.string.invalid_move);
        }
        catch (Exception e) {
            Toast.makeText(context,
                    "An error occurred. Please report: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * makeMove is shared by local taps, the AI and server edges. game.makeMove returns the next
     * player, or null when the game is over. An IllegalArgumentException means the move was
     * rejected and the board is left as it was: online, where edges replayed after a reconnect are
     * rejected, it is only logged; otherwise the tap listener gets it and shows invalid_move.
     */
    public final void makeMove(int r1, int c1, int r2, int c2) {
        logEvent("GAME_EVENT", "game_move");
        try {
            // Plays the move for whoever is to move, so the same path serves human, AI and server
            // moves; a rejected move throws before any sound or redraw.
            GamePlayer nextPlayer = game.makeMove(game.currentPlayer.id, r1, c1, r2, c2);
            if (drawSoundEnabled) {
                SoundPlayer.getInstance().play(context, R.raw.chalk_drawing);
            }
            // The redraw, the color change and the start of the next AI turn happen together on
            // the UI thread, after the game state has been updated.
            runOnUiThread(() -> {
                scoreboardAdapter.notifyDataSetChanged();
                boardLayout.setMovesAndLabels(game.moves, game.closedBoxes, game.currentPlayer.color);
                /* No next player means the game is over */
                if (nextPlayer == null) {
                    runOnUiThread(this::showGameOver);
                }
                else {
                    container.setPlayerColor(nextPlayer.color);
                    // When the AI is to move again, for example after it closed a box and kept the
                    // turn, playTurn starts another round: AiMover, then its callback, then
                    // makeMove.
                    if (game.currentPlayer == aiPlayer) {
                        aiMover.playTurn(game, aiPlayer);
                    }
                }
            });
        }
        catch (IllegalArgumentException iae) {
            Log.i("PoojyamGameActivity", "makeMove: " + iae.getMessage(), iae);
            // With no room, the only moves are local taps and AI moves, so the error is thrown on
            // to the tap listener; online it stops here.
            if (room == null) throw iae;
        }
        catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(context,
                    "An error occurred. Please report: " + e.getMessage(),
                    Toast.LENGTH_LONG).show());
        }
    }

    @SuppressWarnings("Convert2MethodRef")
    public final void showGameOver() {
        // The score dialog cannot be cancelled, and its close button leads to leaveGame, which
        // ends the activity.
        ScoreDialog dialog = new ScoreDialog(context, game.players);
        dialog.setCancelable(false);
        dialog.setCloseListener(v -> leaveGame());
        /* Stretch the root height to 1.5x */
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gameRootLayout.getLayoutParams();
        // The height is set from the current width: a 1080 pixel wide root becomes 1620 pixels
        // tall.
        params.height = (int) (gameRootLayout.getWidth() * 1.5f);
        gameRootLayout.setLayoutParams(params);
        /* Add 50dp of bottom padding */
        gameRootLayout.setPadding(gameRootLayout.getPaddingLeft(),
                gameRootLayout.getPaddingTop(),
                gameRootLayout.getPaddingRight(),
                (int) (gameRootLayout.getPaddingBottom() + UiUtils.dpToPx(50f, context)));

        container.roughenFill();
        container.unhighlight();

        /* Share listener */
        dialog.setShareListener(v -> {
            // The share work runs on a new thread. It copies the root view's drawing cache, draws
            // it onto a white ARGB_8888 bitmap of the same size, and then adds the banner.
            new Thread(() -> {
                Context context = this.context;
                View view = gameRootLayout;

                view.setDrawingCacheEnabled(true);

                Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);

                Bitmap bitmapLogo = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.banner_poojyam_vettu);
                int templateWidth = bm.getWidth();
                int templateHeight = bm.getHeight();
                Bitmap dest = Bitmap.createBitmap(
                        templateWidth, templateHeight,
                        Bitmap.Config.ARGB_8888
                );

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

                Canvas cnv = new Canvas(dest);
                cnv.drawColor(Color.WHITE);
                cnv.drawBitmap(bm, 0, 0, paint);

                final float scaleStart = 1f;
                // The banner is scaled to the full image width: a 1080 pixel image and a 540 pixel
                // banner give a scale of 2.
                float scaleIdeal = (scaleStart * templateWidth / bitmapLogo.getWidth());

                final Matrix gravityMatrix = new Matrix();
                gravityMatrix.postScale(scaleIdeal, scaleIdeal);

                final RectF bitmapRect = new RectF(0, 0,
                        bitmapLogo.getWidth(), bitmapLogo.getHeight());

                gravityMatrix.mapRect(bitmapRect);

                // The banner is moved so its bottom-right corner meets the image's; because the
                // scaled width equals the image width, the x offset is 0 and the banner runs along
                // the bottom edge.
                gravityMatrix.postTranslate(templateWidth - bitmapRect.width(),
                        templateHeight - bitmapRect.height());
                cnv.drawBitmap(bitmapLogo, gravityMatrix, paint);

                //getting uri of cache file
                File pictureFolder = new File(context.getCacheDir(), "images");
                pictureFolder.mkdirs();
                FileOutputStream fos;
                try {
                    // The JPEG is always written to the same cache path, so each share overwrites
                    // the previous image.
                    fos = new FileOutputStream(pictureFolder + "/image.jpg");
                    dest.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    File newFile = new File(pictureFolder, "image.jpg");
                    Uri contentUri = FileProvider.getUriForFile(context,
                            "com.example.boardgame", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // FileProvider gives a content URI, and the read-permission flag lets the
                        // receiving app open the cached file.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // The challenge text is filled in from a format string resource with the
                        // player name and a store link.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                String.format(Locale.ENGLISH,
                                        context.getString(R.string.challenge_format),
                                        AppSettings.getPlayerName(context),
                                        "https://play.google.com/store/apps/details?" +
                                                "id=com.example.boardgame" +
                                                "&hl=en_IN" +
                                                "&referrer=utm_source%3Dfrom_app"));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_title_name));
                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.select_app_to_share)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        });

        if (!isFinishing()) {
            try { dialog.show(); }
            catch (Exception e) { Toast.makeText(context, "An exception occurred while trying to show scoreboard.", Toast.LENGTH_SHORT).show(); }
        }

        String winnerString;
        // When every player is still online, equal scores in the first two entries of game.players
        // give a tie, and otherwise the first entry is named the winner; if anyone left, a left
        // message is shown instead of a winner.
        if (game.allPlayersOnline()) {
            if (game.players.get(0).score == game.players.get(1).score) {
                winnerString = getResources().getString(R.string.tie);
            }
            else {
                winnerString = String.format(
                        getResources().getString(R.string.wins),
                        game.players.get(0).name
                );
            }
        }
        else {
            winnerString = getString(R.string.one_or_more_players_left);
        }
        dialog.setWinnerText(winnerString);
        winnerText.setVisibility(View.VISIBLE);
        winnerText.setText(winnerString);
        logEvent("GAME_EVENT", "game_finished");

        // The ad calls run only when the field was set and ads are still enabled; otherwise a
        // debug line is logged.
        if (interstitialAd != null && AppSettings.isAdsEnabled(this)) {
            interstitialAd.a(new FullScreenCallback(this));
            interstitialAd.a(this);
        }
        else {
            Log.d("POOJYAM_AD", "The interstitial ad wasn't ready yet.");
        }

        // After every fourth finished game, show "Do you like this game?" dialog
        int gamesFinishedCount = AppSettings.getPrefInt(this, "games_finished", 0) + 1;
        AppSettings.getPrefs(this).edit().putInt("games_finished", gamesFinishedCount).apply();
        if (AppSettings.getPrefs(this).getBoolean("should_show_rating", true)
                && gamesFinishedCount % 4 == 1) {
            MessageDialog ratingDialog = new MessageDialog(this);
            ratingDialog.setTitle(getString(R.string.liked_game));
            ratingDialog.setMessage(getString(R.string.rate_us_on_play_store));

            ratingDialog.setPositiveButton(getString(R.string.five_stars),
                    view -> UiUtils.rateApp(ratingDialog, this, view));
            ratingDialog.setNegativeButton(getString(R.string.its_okay),
                    new DismissClickListener(ratingDialog));

            // A failure to show the rating dialog is ignored so it cannot interrupt the game-over
            // flow.
            try {
                ratingDialog.show();
            }
            catch (Exception e) {
                /* no-op */
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void hideChat() {
        chatRoot.setVisibility(View.GONE);
        chatButton.setImageResource(R.drawable.ic_chat_black);
        try {
            // Hides the soft keyboard using the focused view's window token; any error while doing
            // so is ignored.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            /* If no view is currently focused, instantiate a new one */
            if (view == null) {
                view = new View(this);
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception e) { /* Ignore */ }
        // Set here as well as in the toggle, so closing the panel with the back button also marks
        // chat as closed.
        chatOpen = false;
    }

    public void sendMessage(View v) {
        // Only works with a room, so chat is effectively online only, and empty input only shows a
        // prompt.
        if (room != null && chatEditText.getText() != null && chatEditText.getText().length() != 0) {
            // Messages longer than 300 characters are refused, not cut short.
            if (chatEditText.getText().length() > 300) {
                Toast.makeText(context, "Message too big", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each double newline becomes a space: "a\n\nb" is sent as "a b", and "\n\n\n" as "
            // \n".
            String msgString = chatEditText
                    .getText()
                    .toString()
                    .replaceAll("\n\n", " ");
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("op", "CHAT");
            msg.put("msg", msgString);
            Log.i("PoojyamGameActivity", "Message: " + msg);
            runOnUiThread(() -> room.send(msg));
            // The input is cleared once the send has been posted.
            chatEditText.setText("");
        }
        else {
            Toast.makeText(context, "Please type something first.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("Convert2MethodRef")
    public final void attachRoomListeners(Room<Grid> room) {
        // Only keys already in game are handled: a returning player is marked online, and a
        // session unknown to the game is only logged.
        room.state.players.onAdd = (player, key) -> {
            Log.i("PoojyamGameActivity", key + " added");
            if (game.hasPlayer(key)) {
                game.getPlayer(key).online = true;
                runOnUiThread(this::refreshScoreboard);
            }
        };

        // The player is marked offline before the check, so allPlayersOnline is false and the
        // game-over screen follows right away.
        room.state.players.onRemove = (player, key) -> {
            Log.i("PoojyamGameActivity", key + " removed");
            if (game.hasPlayer(key)) {
                // The leaving player goes offline first, so the game ends with a player gone.
                game.getPlayer(key).online = false;
                if (!game.allPlayersOnline()) {
                    runOnUiThread(() ->
                            showToastResource(R.string.a_player_has_left));
                    runOnUiThread(this::showGameOver);
                }
                runOnUiThread(this::refreshScoreboard);
            }
        };

        // The online flag follows the server's isOnline, but only a player going offline shows a
        // toast; unlike onRemove, this does not end the game.
        room.state.players.onChange = (player, key) -> {
            Log.i("PoojyamGameActivity", key + " changed ");
            if (game.hasPlayer(key)) {
                game.getPlayer(key).online = player.isOnline;
                if (!player.isOnline && !game.allPlayersOnline()) {
                    runOnUiThread(() ->
                            showToastResource(R.string.a_player_has_left));
                }
                runOnUiThread(this::refreshScoreboard);
            }
            runOnUiThread(this::refreshScoreboard);
        };

        // Every edge, including this client's own, arrives here, so makeMove is the only place an
        // online board changes; edges that are already drawn are rejected in makeMove and only
        // logged.
        room.state.edges.onAdd = (edge, key) -> {
            Log.i("PoojyamGameActivity", "initializeGame: Added " + edge + key);
            makeMove((int) edge.r1, (int) edge.c1, (int) edge.r2, (int) edge.c2);
        };


        room.state.onChange = changes -> {
            for (Change change : changes) {
                Log.i("PoojyamGameActivity", "Change: " + change);
            }
        };

        // triggerAll replays the players and edges already in the state through the callbacks
        // above. On first attach this draws any existing edges in order; after a reconnect it
        // replays edges that are already drawn.
        room.state.players.triggerAll();
        room.state.edges.triggerAll();
        room.state.triggerAll();

        // The listener goes on the field, which both callers set to the same room before calling
        // this method.
        this.room.setListener(new RoomListener(this, room));
    }
}
