/*
 * Hosts a WebView book reader. It loads a shared HTML page from the app's private files directory,
 * injects the book's parsed structure script, and then starts the page's loader with the book slug
 * from the launching intent. Five seconds after creation, a background task restores the saved
 * reading progress and the saved background, font and font size by calling page functions on the
 * UI thread. Settings controls and swipes drive the page through javascript: URLs, and theme and
 * font choices are also written to default shared preferences so the next launch can reapply them.
 * Progress flows the other way: the page reports it through alert(), which ReaderChromeClient
 * intercepts, parses and stores in the book database.
 */
package galvitix.com.br.arvore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.repository.BookRepository;
import galvitix.com.br.arvore.progress.ReadingProgress;
import galvitix.com.br.arvore.util.CustomWebView;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.ProgressMessage;
import galvitix.com.br.arvore.util.StructureParser;

import com.google.gson.Gson;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DynamicReaderActivity extends BaseActivity {

    private final String logTag = getClass().getSimpleName();
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private RelativeLayout buttonsLayout;
    private View settingsPanel;
    private Button prevButton;
    private Button nextButton;
    private TextView dayTheme;
    private TextView afternoonTheme;
    private TextView nightTheme;
    private TextView sansSerifButton;
    private TextView serifButton;
    private SeekBar fontSizeBar;
    private SeekBar screenSizeBar;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    /**
     * True while the settings panel is closed. It becomes false as soon as the reveal starts and
     * true again only when the hide animation ends, so it decides which animation the menu item
     * plays next.
     */
    private boolean settingsHidden;
    /**
     * A single thread shared by the delayed restore in onCreate and by every repagination request.
     * Each task hops back to the UI thread before it touches the WebView.
     */
    private ScheduledExecutorService scheduler;
    private Intent intent;
    /**
     * Rounds the progress values in onJsAlert to two decimals.
     */
    private DecimalFormat decimalFormat;
    private String bookSlug;
    /**
     * Chooses the settings panel and whether the prev/next buttons are shown. It is set to dynamic
     * in onCreate and always compared ignoring case.
     */
    private String readerType;
    private CustomWebView webView;
    private Toolbar toolbar;
    private SupportAnimator revealAnimator;
    private SupportAnimator hideAnimator;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content view is set, so these window
        // calls come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_offline_epub);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.decimalFormat = new DecimalFormat("0.00");

        buttonsLayout = (RelativeLayout) findViewById(R.id.buttons);
        prevButton = (Button) findViewById(R.id.prev);
        nextButton = (Button) findViewById(R.id.next);
        zoomInButton = (ImageView) findViewById(R.id.zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.zoom_out);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        TextView readType = (TextView) findViewById(R.id.read_type);
        readType.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));

        TextView fontType = (TextView) findViewById(R.id.font_type_text);
        fontType.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));

        TextView fontSize = (TextView) findViewById(R.id.font_size_text);
        fontSize.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));

        intent = getIntent();
        // The slug names the book's folder, is passed to BookLoader, and keys every database read
        // and write below.
        this.bookSlug = intent.getStringExtra("slug");

        webView = (CustomWebView) findViewById(R.id.pdv_reader);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Taps and flings on the page go to ReaderGestureListener. The long-click listener below
        // returns true, so it consumes long presses and the WebView's own long-press handling does
        // not run.
        webView.setGestureDetector(new GestureDetector(getApplicationContext(), new ReaderGestureListener()));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        this.readerType = "dynamic";

        StructureParser structureParser = new StructureParser();
        String structureScript = null;
        try {
            // The structure file sits under the private filesdir directory, in a folder named
            // after the slug. On an IOException the error is only logged, and structureScript
            // keeps its null value.
            File structureFile = new File(getDir("filesdir", Context.MODE_PRIVATE) + "/" + bookSlug +
                    "/json_files/structure.js");

            structureScript = structureParser.parse(IOUtils.toString(new FileInputStream(structureFile)));
        } catch (IOException e) {
            Log.e(logTag, "", e);
            e.printStackTrace();
        }

        // Every book opens the same page. Book-specific content arrives through the injected
        // script and the BookLoader call once loading finishes.
        webView.loadUrl("file:///" + getDir("filesdir", Context.MODE_PRIVATE) + "/Arvore de Livros.htm");


        final String struc = structureScript;

        // The scripts are evaluated only after the page has finished loading, and in this order:
        // the parsed structure first, then a console log of the page's source variable, then
        // BookLoader with the slug inside a quoted string literal.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.evaluateJavascript(struc, null);
                webView.evaluateJavascript("console.log(source)", null);
                webView.evaluateJavascript("BookLoader('" + bookSlug + "')", null);
            }
        });

        webView.setWebChromeClient(new ReaderChromeClient());

        // The panel starts closed, which matches the reveal-first branch in onOptionsItemSelected.
        settingsHidden = true;

        dayTheme = (TextView) findViewById(R.id.dia);
        afternoonTheme = (TextView) findViewById(R.id.tarde);
        nightTheme = (TextView) findViewById(R.id.noite);
        sansSerifButton = (TextView) findViewById(R.id.sans_serif);
        serifButton = (TextView) findViewById(R.id.serif);
        fontSizeBar = (SeekBar) findViewById(R.id.font_size);
        // This is set before setupListeners attaches the change listener, so the initial value
        // neither calls the page nor overwrites the saved font size.
        fontSizeBar.setProgress(10);
        screenSizeBar = (SeekBar) findViewById(R.id.screen_size);

        // The fixed and pdf layouts use their own panels and show the prev/next buttons at once.
        // The dynamic layout uses the main settings panel and leaves buttonsLayout untouched.
        if (readerType.equalsIgnoreCase("fixed")) {
            settingsPanel = findViewById(R.id.settings_fixed);
            buttonsLayout.setVisibility(View.VISIBLE);
        } else if (readerType.equalsIgnoreCase("dynamic")) {
            settingsPanel = findViewById(R.id.settings);
        } else if (readerType.equalsIgnoreCase("pdf")) {
            settingsPanel = findViewById(R.id.settings_pdf);
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // Runs once, five seconds after creation, on the scheduler thread, which keeps the
        // database reads off the UI thread. The fixed delay is the only thing ordering this after
        // the page load; nothing here waits for onPageFinished.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                BookRepository bookRepository = new BookDatabase(getApplicationContext());
                // A stored percent takes priority. A null or empty percent falls back to the
                // progress snapshot, and if both are empty no progress is restored.
                String progressValue = bookRepository.getProgressPercent(bookSlug);
                if (progressValue == null || "".equalsIgnoreCase(progressValue)) {
                    progressValue = bookRepository.getProgressSnapshot(bookSlug);
                }
                if (progressValue != null && !"".equalsIgnoreCase(progressValue)) {
                    final String percent = progressValue;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The value is inserted unquoted, so it reaches changePercent as a
                            // JavaScript number literal; for example, a stored "42.50" yields
                            // changePercent(42.50).
                            webView.evaluateJavascript("changePercent(" + percent + ")", null);
                        }
                    });
                }

                // These keys are written by the listeners in setupListeners. Each one is reapplied
                // only if present, and each call is posted to the UI thread separately because
                // WebView methods must run there.
                final String fundo = preferences.getString("fundo", null);
                final String fonte = preferences.getString("fonte", null);
                final String fonteSize = preferences.getString("fonteSize", null);

                if (fundo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("changeFundo('" + fundo + "')", null);
                        }
                    });
                }

                if (fonte != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("changeFonte('" + fonte + "')", null);
                        }
                    });
                }

                if (fonteSize != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("changeFonteSize('" + fonteSize + "')", null);
                        }
                    });
                }
            }
        };

        scheduler.schedule(task, 5, TimeUnit.SECONDS);

        // Listeners are attached last, after every view field above has been assigned.
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks already scheduled still run; then the scheduler's thread ends.
        scheduler.shutdown();
    }

    /**
     * Wires the settings controls to page functions. Theme and font choices are also saved so the
     * delayed restore in onCreate can reapply them next time; zoom, screen size and paging are not
     * stored.
     */
    private void setupListeners() {
        dayTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.dia();");
                // Each click gets a fresh editor. apply() writes asynchronously, so the click does
                // not wait on disk.
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fundo", "dia");
                preferencesEditor.apply();
            }
        });

        afternoonTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.tarde();");
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fundo", "tarde");
                preferencesEditor.apply();
            }
        });

        nightTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.noite();");
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fundo", "noite");
                preferencesEditor.apply();
            }
        });

        sansSerifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.sansSerifFont();");
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fonte", "sansSerif");
                preferencesEditor.apply();

                // Changing the font reflows the text, so a pagination:done event is scheduled for
                // five seconds later.
                scheduleRepagination();
            }
        });

        serifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.serifFont();");
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fonte", "serif");
                preferencesEditor.apply();

                scheduleRepagination();
            }
        });

        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Maps the bar position to the value that is sent and stored: positions below 10
                // become 80, and others are multiplied by 10. So 3 gives 80, 10 gives 100 and 15
                // gives 150. This fires on every step of a drag, and each step queues its own
                // repagination task.
                progress = (progress < 10 ? 80 : progress * 10);
                webView.loadUrl("javascript:AppApiInterface.fontSizeBook(" + progress + ");");
                preferencesEditor = preferences.edit();
                // Saved as a string. The restore in onCreate passes it back quoted, as in
                // changeFonteSize('150').
                preferencesEditor.putString("fonteSize", progress + "");
                preferencesEditor.apply();

                scheduleRepagination();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        screenSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // The raw bar position goes to appZoom unscaled and is not saved.
                webView.loadUrl("javascript:appZoom(" + progress + ");");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Page-turn buttons; only the fixed and pdf layouts make them visible.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.prev();");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.next();");
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.appZoomOut();");
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.appZoomIn();");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back key.
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.settings_menu:
                settingsPanel.setVisibility(View.VISIBLE);
                // The reveal centre uses cx, the sum of the panel's left and right edges, and cy,
                // its top edge. The radius is the hypotenuse of the larger horizontal and vertical
                // spans from that point. For example, width 400 at left 0 gives cx 400 and a
                // horizontal term of max(400, 0) = 400.
                int cx = (settingsPanel.getLeft() + settingsPanel.getRight());
                int cy = settingsPanel.getTop();
                float radius = (float) Math.hypot(Math.max(cx, settingsPanel.getWidth() - cx), Math.max(cy, settingsPanel.getHeight() - cy));

                // Both animators are rebuilt on every selection. hideAnimator is the reverse of
                // the reveal, and its end listener hides the panel and marks it hidden, which the
                // tap handler also relies on.
                revealAnimator = ViewAnimationUtils.createCircularReveal(settingsPanel, cx, cy,
                        0, radius);

                revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                revealAnimator.setDuration(400);
                hideAnimator = revealAnimator.reverse();
                hideAnimator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        settingsPanel.setVisibility(View.INVISIBLE);
                        settingsHidden = true;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });

                // settingsHidden picks the direction. A closed panel is revealed and flagged open
                // at once; an open panel plays the hide animation.
                if (settingsHidden) {
                    settingsPanel.setVisibility(View.VISIBLE);
                    revealAnimator.start();
                    settingsHidden = false;
                } else {
                    hideAnimator.start();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks the page to show or hide its own items along with the toolbar.
     */
    private void toggleItems() {
        webView.loadUrl("javascript:Touch.showHideItensAction();");
    }

    /**
     * Queues a pagination:done jQuery event on the document, five seconds out, on the shared
     * scheduler. Each call adds its own task; none replaces an earlier one.
     */
    private void scheduleRepagination() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("$(document).trigger('pagination:done');", null);
                    }
                });
            }
        };

        scheduler.schedule(task, 5, TimeUnit.SECONDS);
    }

    /**
     * Treats alert() from the page as the channel for reading progress. Returning true after
     * confirm() means no dialog is shown and the script continues.
     */
    final class ReaderChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("Retorno javascript", message);
            Gson gson = new Gson();
            // The alert text is read as JSON into ProgressMessage. Text that is not JSON makes
            // fromJson throw, and a missing or non-numeric percent makes parseDouble throw.
            ProgressMessage progressMessage = gson.fromJson(message, ProgressMessage.class);

            ReadingProgress readProgress = new ReadingProgress();
            readProgress.setBookSlug(bookSlug);
            readProgress.setPage(progressMessage.page);
            readProgress.setChapter(progressMessage.chapter);
            double porcentagemScroll = Double.parseDouble(progressMessage.scrollPercent);
            // DecimalFormat follows the default locale, which may use a comma as the separator.
            // Replacing the comma keeps a dot, so 0.456 becomes "0,46" and then "0.46".
            String porcentagemStr = decimalFormat.format(porcentagemScroll).replace(",", ".");
            readProgress.setScrollPercent(porcentagemStr);
            double porcentagemPag = Double.parseDouble(progressMessage.pageProgress);
            porcentagemStr = decimalFormat.format(porcentagemPag).replace(",", ".");
            readProgress.setPageProgress(porcentagemStr);
            readProgress.setDate(new Date());

            // The progress is stored twice: once as a reading-progress record, and once as JSON
            // attached to the book's slug.
            BookRepository bookDatabase = new BookDatabase(getApplicationContext());
            bookDatabase.saveReadingProgress(readProgress);

            bookDatabase.updateProgress(bookSlug, readProgress.toJson());

            result.confirm();
            return true;
        }
    }

    /**
     * Turns taps and swipes on the page into reader actions.
     */
    private class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Hiding the toolbar also closes an open settings panel. The panel becomes visible
            // only through the menu handler, which builds hideAnimator first, so hideAnimator is
            // set here; its end listener then marks the panel hidden.
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.INVISIBLE);
                if (settingsPanel.getVisibility() == View.VISIBLE) {
                    settingsPanel.setVisibility(View.INVISIBLE);
                    hideAnimator.start();
                }
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }

            toggleItems();

            // Only the fixed and pdf readers toggle the page buttons on tap.
            if (readerType.equalsIgnoreCase("fixed") || readerType.equalsIgnoreCase("pdf")) {
                if (buttonsLayout.getVisibility() == View.VISIBLE) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
            }

            return true;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            // GestureDetector can pass a null start event, so null events and multi-finger
            // gestures are both ignored.
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;

            if (readerType != null && readerType.equalsIgnoreCase("dynamic")) {
                try {
                    // A fling counts as a page turn when the finger moves more than 100 px
                    // horizontally at over 800 px/s. For example, down at x=600 and up at x=450
                    // with velocityX -1200 gives 150 > 100 and 1200 > 800, so the page moves to
                    // next.
                    if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 800) {
                        // next
                        webView.loadUrl("javascript:AppApiInterface.next();");
                        // One second after moving forward, the page raises an alert with
                        // getDados(), which ReaderChromeClient stores as progress. The backward
                        // branch sends no such alert.
                        webView.loadUrl("javascript:setTimeout(function(){alert(getDados());}, 1000);");
                        result = true;

                    } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 800) {
                        // prev
                        webView.loadUrl("javascript:AppApiInterface.prev();");
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }
    }
}
