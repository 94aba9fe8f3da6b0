/*
 * Tests the MIDlet end to end by starting it headless in MicroEmulator with a file-backed record
 * store, then feeding key events to its canvas and polling its public fields. The setup wipes the
 * emulator's home directory, and start() then launches the MIDlet and waits until the worker
 * reports a page fully loaded. press() ties each key to the worker through the MIDlet's per-key
 * flags, and zagruzi() jumps to a page by rewriting record 1 and clearing refreh_th. Later tests
 * rely on what earlier ones leave behind: the open page, the menu cursor and the saved record.
 */
package g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, in-process, and drives it by the keys of its canvass. Every
 * start leaves the worker spinning, so the tests share one start and a second one for the resume,
 * in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class gameTest {
    /**
     * Key codes the emulator sends for the soft keys. press() waits on hiftl_mojn only for
     * LEFT_SOFT, while RIGHT_SOFT and any other unlisted key wait on hiftp_mojn.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static game midlet;
    static game.canvass canvas;

    @BeforeClass
    public static void first_run() throws Exception {
        // Removing the emulator's per-user directory drops records from earlier runs, so the first
        // start begins with no saved page.
        udali(new File(System.getProperty("user.home"), ".microemulator"));
        start();
    }

    static void udali(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted before their directory.
        File[] deti = f.listFiles();
        for (int i = 0; deti != null && i < deti.length; i++) {
            udali(deti[i]);
        }
        f.delete();
    }

    static void start() throws Exception {
        // Holds the previous instance so the wait below can tell a new MIDlet from one still
        // registered by an earlier start. On the first call it is null.
        game old = midlet;
        // With --rms file, records stay on disk, so the second start in f reads what the first
        // wrote. With the system class loader, g.game is the test's own class, so the cast to game
        // below works.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "g.game"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        midlet = (game) MIDletBridge.getCurrentMIDlet();
        canvas = (game.canvass) Display.getDisplay(midlet).getCurrent();
        waitLoaded();
    }

    static void waitFor(Callable<Boolean> uslovie) throws Exception {
        // Polls every 5 ms and fails through assertTrue with "timed out" after 60 seconds.
        long konec = System.currentTimeMillis() + 60000;
        while (!uslovie.call()) {
            assertTrue("timed out", System.currentTimeMillis() < konec);
            Thread.sleep(5);
        }
    }

    static void waitLoaded() throws Exception {
        // zagruzi clears refreh_th, so this waits for the worker to finish that new load rather
        // than seeing the previous one.
        waitFor(() -> midlet.refreh_th && midlet.loaded == 100);
    }

    /** Presses a key, waits until the worker has taken the press, then releases it. */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each key has its own _mojn flag, and the wait ends once it is false. For
                // example, press('8') waits on key8_mojn.
                switch (key) {
                    case '1': return !midlet.key1_mojn;
                    case '2': return !midlet.key2_mojn;
                    case '4': return !midlet.key4_mojn;
                    case '5': return !midlet.key5_mojn;
                    case '6': return !midlet.key6_mojn;
                    case '8': return !midlet.key8_mojn;
                    case LEFT_SOFT: return !midlet.hiftl_mojn;
                    default: return !midlet.hiftp_mojn;
                }
            }
        });
        // Releasing only after the flag clears means each press is seen before the key goes up.
        canvas.keyReleased(key);
    }

    /** Stores a page name in record 1, as a choice does, and has the worker load it. */
    static void zagruzi(String str) throws Exception {
        // createIfNecessary is false, so the store must already exist, as it does after any start.
        RecordStore rec = RecordStore.openRecordStore("game", false);
        rec.setRecord(1, str.getBytes(), 0, str.getBytes().length);
        rec.closeRecordStore();
        midlet.refreh_th = false;
        waitLoaded();
    }

    static void assertWrapped() {
        for (int i = 0; i < midlet.vec_zast.size(); i++) {
            String row = ((String) midlet.vec_zast.elementAt(i)).trim();
            // Each trimmed row must fit hir_ekr minus 5 pixels at hir_sim per character. With
            // hir_ekr 128 and hir_sim 6 that allows 20 characters, since 120 ≤ 123 and 126 > 123.
            assertTrue(row, midlet.hir_sim * row.length() <= midlet.hir_ekr - 5);
        }
    }

    @Test
    public void a_start_loads_the_first_page() throws Exception {
        assertEquals("index", midlet.na_kakoy_str);
        RecordStore rec = RecordStore.openRecordStore("game", false);
        assertEquals("index", new String(rec.getRecord(1)));
        rec.closeRecordStore();
        assertArrayEquals(new int[] {40, 30, 20}, midlet.color_text);
        assertArrayEquals(new int[] {245, 235, 210}, midlet.color_bg);
        assertWrapped();
        // The first page must be longer than one screen so that b has pages to move through.
        assertTrue(midlet.vec_zast.size() > midlet.skoko_str_na_ekr_vlazit);
        assertTrue(((String) midlet.vec_zast.elementAt(0)).startsWith("Дорога вывела"));
        assertEquals("les", midlet.url.elementAt(0));
        assertEquals("reka", midlet.url.elementAt(1));
        assertEquals("Пойти налево, в лес", ((String) midlet.name.elementAt(0)).trim());
        // Here two variants go with a skoko_url of 1, as on the proba page in g.
        assertEquals(1, midlet.skoko_url);
    }

    @Test
    public void b_paging_stays_within_the_pages() throws Exception {
        int n = midlet.skoko_str_na_ekr_vlazit;
        int rows = midlet.vec_zast.size();
        // The last page starts at a row that exists, and every row is on some page.
        assertTrue((midlet.skoko_vsego_str - 1) * n < rows);
        assertTrue(midlet.skoko_vsego_str * n >= rows);
        // '2' on the first page keeps str_na_str at 1.
        press('2');
        assertEquals(1, midlet.str_na_str);
        // This loop presses '8' one time more than needed to reach the last page, so it checks
        // that paging stops there.
        for (int i = 1; i <= midlet.skoko_vsego_str; i++) {
            press('8');
        }
        assertEquals(midlet.skoko_vsego_str, midlet.str_na_str);
        press('2');
        assertEquals(midlet.skoko_vsego_str - 1, midlet.str_na_str);
    }

    @Test
    public void c_left_soft_key_shows_the_variants() throws Exception {
        press(LEFT_SOFT);
        assertTrue(midlet.pokaz_url);
        // vibor is polled rather than asserted, since it may change after press returns.
        waitFor(() -> midlet.vibor.equals("Назад"));
        // '2' at the first variant stays at 0, and two '8' presses over two variants stop at 1.
        press('2');
        assertEquals(0, midlet.tekuh_url);
        press('8');
        press('8');
        assertEquals(1, midlet.tekuh_url);
        press('2');
        assertEquals(0, midlet.tekuh_url);
        press(LEFT_SOFT);
        assertFalse(midlet.pokaz_url);
        waitFor(() -> midlet.vibor.equals("Выбор"));
        // A page with no variants keeps the view shut.
        zagruzi("konec");
        press(LEFT_SOFT);
        assertFalse(midlet.pokaz_url);
        // Reloading index leaves the later tests on the first page.
        zagruzi("index");
    }

    @Test
    public void d_right_soft_key_opens_the_menu() throws Exception {
        press(RIGHT_SOFT);
        assertTrue(midlet.pokaz_menu);
        assertEquals("Назад", midlet.menu_nadposy);
        // The cursor stays at 0 going left. Four '6' presses stop at 3, so cursor ranges over 0 to
        // 3.
        press('4');
        assertEquals(0, midlet.cursor);
        for (int i = 0; i < 4; i++) {
            press('6');
        }
        assertEquals(3, midlet.cursor);
        press('4');
        assertEquals(2, midlet.cursor);
        press(RIGHT_SOFT);
        assertFalse(midlet.pokaz_menu);
        assertEquals("Меню", midlet.menu_nadposy);
    }

    @Test
    public void e_screen_correction_rewraps_the_page() throws Exception {
        int rows = midlet.vec_zast.size();
        press(RIGHT_SOFT);
        // Reopening keeps the cursor where d left it, at 2, so '4' reaches item 1.
        press('4');
        assertEquals(1, midlet.cursor);
        // Going from 6 with '8' lands on 0, so this choice wraps between its ends.
        press('2');
        assertEquals(6, midlet.cursor_po_ekr);
        press('8');
        assertEquals(0, midlet.cursor_po_ekr);
        // Applying choice 0 sets a 128-pixel width. The narrower screen needs more rows and resets
        // paging to the first page.
        press('5');
        waitLoaded();
        assertEquals(128, midlet.hir_ekr);
        assertEquals(1, midlet.str_na_str);
        assertTrue(midlet.vec_zast.size() > rows);
        assertWrapped();
        // '1' returns to vash_ekran, and the row count matches the count before the change.
        press('1');
        waitLoaded();
        assertEquals(midlet.vash_ekran, midlet.hir_ekr);
        assertEquals(rows, midlet.vec_zast.size());
        press(RIGHT_SOFT);
    }

    @Test
    public void f_choice_loads_its_page_and_a_new_start_resumes_there() throws Exception {
        // From index, '8' pages the text, the left soft key opens the variants, '8' moves to the
        // second one, "reka", and '5' follows it.
        press('8');
        press(LEFT_SOFT);
        press('8');
        press('5');
        waitLoaded();
        assertEquals("reka", midlet.na_kakoy_str);
        assertEquals(1, midlet.str_na_str);
        assertEquals(0, midlet.tekuh_url);
        assertFalse(midlet.pokaz_url);
        assertEquals("index", midlet.url.elementAt(0));
        // A new start reads record 1, which now holds "reka", so it resumes on that page.
        start();
        assertEquals("reka", midlet.na_kakoy_str);
        assertEquals("index", midlet.url.elementAt(0));
    }

    @Test
    public void g_parser_keeps_the_last_text_and_stops_at_f() throws Exception {
        // Both url and name hold two entries here, and skoko_url is again 1.
        zagruzi("proba");
        assertEquals("proba", midlet.na_kakoy_str);
        assertEquals("Один ", midlet.vec_zast.elementAt(0));
        assertEquals(2, midlet.url.size());
        assertEquals("dalshe", midlet.url.elementAt(0));
        assertEquals("index", midlet.url.elementAt(1));
        assertEquals(2, midlet.name.size());
        assertEquals("назад", ((String) midlet.name.elementAt(1)).trim());
        assertEquals(1, midlet.skoko_url);
    }

    @Test
    public void h_wrap_puts_a_long_word_alone_with_a_dash() throws Exception {
        String slovo = "Превеликосверхнаиогромнейшееслово";
        // The split point is vlazit = (hir_ekr − 5) / hir_sim + 1. For example, hir_ekr 176 and
        // hir_sim 8 give 171/8 = 21, plus 1 = 22 letters on the dashed row, with the rest of the
        // word starting the next row.
        int vlazit = (midlet.hir_ekr - 5) / midlet.hir_sim + 1;
        assertEquals("Один ", midlet.vec_zast.elementAt(0));
        assertEquals(slovo.substring(0, vlazit) + " -", midlet.vec_zast.elementAt(1));
        assertEquals(slovo.substring(vlazit) + " два", ((String) midlet.vec_zast.elementAt(2)).trim());
    }

    @Test
    public void i_exit_ends_the_midlet() throws Exception {
        press(RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            press('6');
        }
        assertEquals(3, midlet.cursor);
        // The press is sent directly because the MIDlet ends and its flag may never clear. Item 3
        // is the exit, and the wait lasts until the emulator drops the MIDlet's context.
        canvas.keyPressed('5');
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        canvas.keyReleased('5');
    }
}
