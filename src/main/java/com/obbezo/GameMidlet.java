/*
 * Runs a MIDlet that loads game modules by name through reflection, steps through them in a fixed
 * order, and switches the display between two shared views and plain screens. A thread started
 * from the constructor calls startModule with no id. That takes the next loadable entry of
 * moduleOrder and stores it in a bounded cache. It then releases the previous module when replace
 * is set, creates any shared view the new module needs, and passes control to the module's
 * loadData. startGame later tears this layer down, keeping only modules whose screen id is "j",
 * and hands the lifecycle callbacks to a GameState built by class name; stopGame clears that state
 * again. Small string values persist in one-record RecordStores whose names come from a fixed
 * prefix and id. Resource paths are rewritten to a flat "/res<flag>_" form before loading.
 */
package com.obbezo;

import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Main MIDlet class.
 * Manages game state, views, modules, record storage, resources, and system callbacks.
 */
public class GameMidlet extends MIDlet implements LocaleCodes, GameCallbacks {
				
				// Singleton instance
				public static GameMidlet instance;
				
				// Resource manager
				public ResourceStore resourceStore;

				// Is this the very first launch (intro logic)
				private boolean firstRun = true;
				
				// Namespace prefix for records
				private final String storePrefix = "SRS";
				
				/**
				 * Joined to storePrefix to name each record store, so key "score" opens the store
				 * "SRS17681.score".
				 */
				private final int storeId = 17681;
				
				private final byte modeFlag = 1;

				// Module management
				private GameState gameState;
				/**
				 * Cache of loaded modules; only slots 0 to moduleCount-1 are filled, and removals
				 * shift later entries left so the filled part stays contiguous.
				 */
				private GameModule[] modules;
				private byte moduleCount = 0;
				/**
				 * Capacity of the cache; once it is full, loadModule returns null instead of
				 * caching another module.
				 */
				private final byte maxModules = 10;
				private GameModule currentModule;
				/**
				 * Cursor into moduleOrder naming the next entry nextModule will try; only
				 * nextModule and skipPastMarker move it, and only forward.
				 */
				private int moduleIndex = 0;
				/**
				 * Class names tried in sequence by nextModule; names may repeat, and before
				 * creating an instance loadModule checks each cached module's screen id against
				 * the name.
				 */
				public final String[] moduleOrder = {
								"r", "w", "t", 
								"n", "o", "p", "q", "v", 
								"j", "n", "p"
				};
				
				// Views
				public GameView currentView;
				/**
				 * Shared view created when the first game-screen module is activated, shown for
				 * the screen class name "com.spl.g", and disposed by startGame.
				 */
				private GameView overlayView;
				/**
				 * Shared view created when the first menu-screen module is activated, shown for
				 * the screen class name "com.spl.f", and disposed by startGame.
				 */
				private GameView dialogView;

				// Running flag
				public volatile boolean running = false;

				// Locale constants
				private String localeKey = "Skinner-Force-Locale";
				/**
				 * System property holding the device locale; only its first two characters are
				 * used.
				 */
				private String localeProperty = "microedition.locale";
				/**
				 * A forced locale starting with this prefix tries the device language first, then
				 * the two characters that follow the prefix.
				 */
				private String autoLocalePrefix = "auto-";
				/**
				 * A forced locale equal to this value makes detectLocaleIndex return -1 without
				 * matching anything.
				 */
				private String menuValue = "menu";
				/**
				 * Values of the Skinner property; detectSkinnerMode maps wap, wapstatic and static
				 * to 0, 1 and 2, and everything else to 3.
				 */
				private final String wapValue = "wap";
				private final String wapStaticValue = "wapstatic";
				private final String staticValue = "static";
				private final String offValue = "off";
				
				// JAD property selecting the Skinner implementation
				private final String skinnerPropertyName = "Skinner_MG_Impl";
				
				private volatile boolean destroyed = false;
				private final Object lock = new Object();
				private Displayable displayable;
	
				/** Constructor. Initializes resources and modules and starts the startup thread. */
				public GameMidlet() {
								// Set first, because the startup thread, getDisplay and the
								// resource loaders all reach the MIDlet through this static field.
								instance = this;
        
								// Initializing ResourceStore
								resourceStore = new ResourceStore();
        
								// Setup module array (limit: 10)
								modules = new GameModule[maxModules];

								// Launch the main startup thread
								Thread t = new Thread(new StartupRunner(this));
								// The first module starts off the constructor thread, so startApp
								// may run before any state exists; startApp and pauseApp do
								// nothing until running is set.
								t.start();
				}

				// Internal handler to create a GameView
				private GameView instantiateView(String className) {
								GameView v = null;
								try {
												// Drops as many leading characters as BASE_PACKAGE
												// has and prepends com.obbezo; a missing,
												// non-instantiable or inaccessible class leaves the
												// result null.
												v = (GameView) Class.forName("com.obbezo" + className.substring(BASE_PACKAGE.length())).newInstance();
								} catch (ClassNotFoundException cnfe) {
								} catch (InstantiationException ie) {
								} catch (IllegalAccessException iae) {
								}
								return v;
				}

				/**
				 * Lifecycle calls reach gameState only after startGame has created one; until then
				 * the module layer drives the display.
				 */
				public void startApp() {
								if (running && gameState != null) {
												gameState.startApp();
								}
				}
				public void pauseApp() {
								if (running && gameState != null) {
												gameState.pauseApp();
								}
				}
				/**
				 * Drops the views and the resource store without disposing them; loadModule
				 * rebuilds the store if a module is loaded later.
				 */
				public void destroyApp(boolean unconditional) {
								dialogView = null;
								overlayView = null;
								resourceStore = null;
				}

				// Get index of a module by id
				private int indexOfModule(String id) {
								// Linear search over the filled part of the cache; returns the
								// first match, or -1 when no cached module has that screen id.
								for (int i = 0; i < moduleCount; i++) {
												if (modules[i].getScreenId().equals(id)) {
																return i;
												}
								}
								return -1;
				}

				// Return next module to run sequentially
				private GameModule nextModule() {
								// Once every entry has been tried the sequence is exhausted, and
								// startModule with a null id then exits the app.
								if (moduleIndex >= moduleOrder.length) {
												return null;
								}
								GameModule mod = null;
								// The cursor moves past each entry tried, whether it loads or not,
								// and the loop stops at the first module that loads or at the end.
								// For example, from index 0, if "r" fails and "w" loads, that
								// module is returned with moduleIndex at 2. If the last entry also
								// fails, mod stays null.
								while ((mod = loadModule(moduleOrder[moduleIndex++])) == null
																&& moduleIndex < moduleOrder.length
																) {
												// skip
								}
								return mod;
				}

				// Skip until past the special marker
				private void skipPastMarker() {
								// Searches only from the cursor onward, so a marker already passed
								// is not found again; if no later "j" exists, the cursor is left
								// unchanged.
								for (int i = moduleIndex; i < moduleOrder.length; i++) {
												if (moduleOrder[i].equals("j")) {
																moduleIndex = i + 1;
																return;
												}
								}
				}

				public boolean hasMarkerPassed() {
								// True once some entry before the cursor equals "j", meaning the
								// sequence has moved beyond the marker.
								for (int i = 0; i < moduleIndex && i < moduleOrder.length; i++) {
												if (moduleOrder[i].equals("j")) {
																return true;
												}
								}
								return false;
				}

				// Load module by id
				public GameModule loadModule(String id) {
								// Every failure yields null, including a class that is not a
								// GameModule, a full cache, or any exception thrown while building
								// the module.
								try {
												int idx = indexOfModule(id);
												if (idx >= 0) {
																return modules[idx];
												}
												// Rebuilt here because startGame and destroyApp set it to null,
												// and a module reads it while it is built.
												if (resourceStore == null) {
																resourceStore = new ResourceStore();
												}
												// Dynamically load class by name
												Class c = Class.forName("com.obbezo." + id);
												Object o = c.newInstance();
												if (!(o instanceof GameModule)) {
																return null;
												}
												GameModule m = (GameModule) o;
												// Checked only after instantiation, so a module
												// built while the cache is full is discarded rather
												// than cached.
												if (moduleCount == maxModules) {
																return null;
												}
												modules[moduleCount] = m;
												moduleCount++;
												return m;
								} catch (ClassNotFoundException cnfe) {
												return null;
								} catch (Exception e) {
												return null;
								}
				}

				// Accessors for UI/display system
				public Display getDisplay() {
								// Always resolves through the static instance, so it works from
								// helper threads that hold no reference to this MIDlet.
								return Display.getDisplay(instance);
				}

				public Displayable getCurrentNonMenuScreen() {
								Displayable s = getDisplay().getCurrent();
								// Returns null while the current view's own screen is shown;
								// after showScreen there is no current view.
								return (currentView != null && s == currentView.getDisplayable() ? null : s);
				}

				/**
				 * Shows a plain screen in place of any view: currentView is cleared, garbage is
				 * collected, and the thread pauses 200 ms before and after setCurrent.
				 */
				public void showScreen(Displayable d) {
								if (d == null)
												return;
            
								currentView = null;
								System.gc();
								try {
												Thread.sleep(200);
								} catch (InterruptedException e) {
												e.printStackTrace();
								}
            
								if (gameState != null) {
												// Remembered so that restoreScreen can put this
												// screen back after another displayable has been
												// shown.
												gameState.screen = d;
								}
            
								getDisplay().setCurrent(d);
								Thread.yield();
								try {
												Thread.sleep(200);
								} catch (InterruptedException e) {}
				}

				/**
				 * Reads gameState.screen directly, so a state must exist when this is called.
				 */
				public void restoreScreen() {
								if (gameState.screen != null) {
												getDisplay().setCurrent(gameState.screen);
								}
				}

				public void refreshView() {
								// After showScreen there is no current view to reload.
								if (currentView != null) {
												// onDismiss runs before reset on the view that stays
												// current.
												currentView.onDismiss();
												currentView.reset();
								}
				}

				public void switchView(String className) {
				    GameView targetView = null;
								// Only the two known class names select a view, and a view is
								// shown only if it exists and is not already current; in every
								// case the current view is then reset through refreshView.
								if (className.equals("com.spl.g") && overlayView != null) {
												if (currentView != overlayView) {
																targetView = overlayView;
												}
								} else if (className.equals("com.spl.f") && dialogView != null) {
												if (currentView != dialogView) {
																targetView = dialogView;
												}
								}
								if (targetView != null) {
												targetView.show(getDisplay());
												currentView = targetView;
								}
								refreshView();
				}

				// Start a new module from sequence or by explicit ID
				public synchronized boolean startModule(String id, Object[] params, boolean replace) {
								GameModule mod;
								// With a null id, the next module in the sequence is taken, and if
								// none is left the app is told to exit and false is returned. With
								// an id, the module is fetched from the cache or loaded. The
								// method is synchronized, so the startup thread and later callers
								// cannot activate two modules at once.
								if (id == null) {
												mod = nextModule();
												if (mod == null) {
																exitApp();
												}
								} else {
												mod = loadModule(id);
								}
								if (mod != null) {
												activateModule(mod, params, replace);
												return true;
								}
								return false;
				}

				private void removeModule(GameModule m) {
								// Expects m to be cached; its slot is closed up by shifting later
								// entries left, and then its images are released.
								int idx = indexOfModule(m.getScreenId());
								// Shifts the later entries left over the removed slot, up to the
								// last filled one.
								for (int i = idx; i < moduleCount - 1; i++) {
												modules[i] = modules[i + 1];
								}
								// Clears the last filled slot so the cache keeps no reference
								// beyond moduleCount.
								modules[moduleCount - 1] = null;
								moduleCount--;
								m.releaseImages();
				}

				private void activateModule(GameModule m, Object[] p, boolean replace) {
								int i;
								// With replace set, the outgoing module leaves the cache and its
								// images are freed before the new module's views are built;
								// without it, the old module stays cached and loadModule can
								// return it again.
								if (currentModule != null && replace) {
												i = indexOfModule(currentModule.getScreenId());
												// A current module that is no longer cached is only released.
												if (i >= 0) {
																for (; i < moduleCount - 1; i++) {
																				modules[i] = modules[i + 1];
																}
																modules[moduleCount - 1] = null;
																moduleCount--;
												}
												currentModule.releaseImages();
								}
								System.gc();
								try {Thread.sleep(100);} catch (InterruptedException e) {}
								// Views are created the first time a module needs them and are
								// kept until startGame disposes them.
								if (dialogView == null && m.isMenuScreen()) {
												dialogView = instantiateView("com.spl.f");
								}
								if (overlayView == null && m.isGameScreen()) {
												overlayView = instantiateView("com.spl.g");
								}
								System.gc();
								try {Thread.sleep(100);} catch (InterruptedException e) {}
								if (modules == null) {
												modules = new GameModule[maxModules];
								}
								// Set before switchView and loadData, so those calls, and
								// getGameAttribute during loading, see the new module.
								currentModule = m;
								System.gc();
								try { Thread.sleep(100);} catch (InterruptedException e) {}
            
								// The module's view is shown and reset before loadData receives
								// the parameters.
								instance.switchView(m.getScreenClassName());
								m.loadData(p);
								// Mark the first run as done once a modal module has started
								if (currentModule.isPersistent() && firstRun) {
												firstRun = false;
								}
				}

				/**
				 * True while a persistent module runs loadData for the first time; activateModule
				 * clears firstRun right after that call.
				 */
				public boolean shouldShowIntro() {
								return currentModule.isPersistent() && firstRun;
				}

				public GameModule getCurrentModule() {
								return currentModule;
				}

				/**
				 * Any failure, or a class that is not a GameState, gives null, and startGame then
				 * leaves running false.
				 */
				private GameState createState(String name) {
								try {
												Object o = Class.forName(name).newInstance();
												if (!(o instanceof GameState)) {
																return null;
												}
												return (GameState) o;
								} catch (Exception e) {
												return null;
								}
				}

				/**
				 * Ignored while a state is already running. Otherwise it moves the cursor past the
				 * marker, resets and disposes both views, and releases the resource store. It then
				 * empties the module cache except for modules with screen id "j", and finally
				 * creates and starts the named state.
				 */
				public synchronized void startGame(String stateCls) {
								if (running) {
												return;
								}
								try {
												Thread.sleep(1000);
												skipPastMarker();
												refreshView();
												if (overlayView != null) {
																overlayView.dispose();
												}
												overlayView = null;
												if (dialogView != null) {
																dialogView.dispose();
												}
												dialogView = null;
												resourceStore.release();
												resourceStore = null;
												// removeModule compacts the array, so slot i is
												// checked again for the entry shifted into it.
												for (int i = 0; i < moduleCount; i++) {
																if (modules[i] != null && 
																				!modules[i].getScreenId().equals("j")) {
																				// The i-- makes the loop check slot i again after
																				// the shift. For example, with A, B and C cached and
																				// none of them "j", removing A at i 0 moves B into
																				// slot 0, and B is removed next.
																				removeModule(modules[i--]);
																}
												}
												// Garbage is collected with pauses after the modules
												// and views are released and before the new state is
												// created.
												System.gc();
												Thread.sleep(100);
												System.gc();
												Thread.sleep(500);
												gameState = createState(stateCls);
												// Set only when createState gave a state, so
												// stopGame always has one to clear.
												running = gameState != null;
												if (gameState != null) {
																gameState.startApp();
												}
												Thread.sleep(50);
								} catch (InterruptedException e) {}
				}

				/**
				 * Destroys a running state, ignoring any exception it throws, then clears the
				 * state and its screen; a state must exist even when running is already false.
				 */
				public synchronized void stopGame() {
								if (running) {
												running = false;
												try {
																gameState.destroyApp(false);
												} catch (Exception e) {}
								}
								gameState.screen = null;
								gameState = null;
								System.gc();
								try {Thread.sleep(1000);} catch (InterruptedException e) {}
				}

				// Get custom property
				public String getGameProperty(String key, int id) {
								// Builds the JAD attribute name from the id, so key "Name" with id
								// 3 reads "Game3-Name"; the result is null when that attribute is
								// absent.
								String prop = "Game" + id + "-" + key;
								return (((MIDlet)instance).getAppProperty(prop));
				}

				// Read record (by key)
				public String readRecord(String key) {
								String value = null;
								boolean storeOpen = false;
								RecordStore store = null;
        
								// Only the part after the first dot names the store, so
								// "cfg.sound" uses "SRS17681.sound"; opening with true creates the
								// store if it is missing.
								if (key.indexOf(".") != -1) {
												key = key.substring(key.indexOf(".") + 1, key.length());
								}
								try {
												store = RecordStore.openRecordStore(storePrefix
																+ storeId 
																+ "." 
																+ key, true);
												storeOpen = true;
								} catch (Exception e) {}
								try {
												if (storeOpen && store != null) {
																// An empty store, or one that could not be opened,
																// leaves the result null.
																if (store.getNumRecords() > 0) {
																				byte[] valueArray = store.getRecord(1);
																				if (valueArray != null) {
																								// Decodes with the platform default encoding,
																								// matching writeRecord, and trims surrounding
																								// whitespace.
																								value = new String(valueArray).trim();
																				}
																}
												}
								} catch (Exception e) {}
								// The store is closed whenever it was opened, including after a
								// failed read.
								try {
												if (store != null) {
																store.closeRecordStore();
												}
								} catch (Exception e) {}
        
								return value;
				}

				// Write record; false when the value could not be saved
				public boolean writeRecord(String key, String value) {
								boolean storeOpen = false;
								boolean saved = false;
								// Uses the same key-to-store naming as readRecord, so both methods
								// reach the same store.
								if (key.indexOf(".") != -1) {
												key = key.substring(key.indexOf(".") + 1, key.length());
								}
								RecordStore store = null;
								try {
												store = RecordStore.openRecordStore(storePrefix 
																+ storeId 
																+ "." 
																+ key, true);
												storeOpen = true;
								} catch (Exception e) {}
								if (storeOpen && store != null) {
												try {
																byte[] valueArray = value.getBytes();
																// Each store holds a single value in record 1, which
																// is overwritten when present and added otherwise.
																boolean recordExists = true;
																try {
																				store.getRecord(1);
																} catch (InvalidRecordIDException e) {
																				recordExists = false;
																}
																if (recordExists) {
																				store.setRecord(1, valueArray, 0, valueArray.length);
																} else {
																				store.addRecord(valueArray, 0, valueArray.length);
																}
																// Reached only when the write call returned without
																// throwing; any failure keeps the result false.
																saved = true;
												} catch(Exception e) {}
								}
								try {
												if (store != null) {
																store.closeRecordStore();
												}
								} catch (Exception e) {}
								return saved;
				}

				// Query a value from a module by index
				public Object invokeModule(String name, byte idx) {
								// May load the module and add it to the cache as a side effect;
								// returns null when the module cannot be loaded.
								GameModule mod = loadModule(name);
								if (mod == null) {
												return null;
								}
								return mod.getItem(idx);
				}

				/**
				 * One attribute has a fixed answer; every other name is translated by the current
				 * module, which must already be set.
				 */
				public String getGameAttribute(String name) {
								if (name.equals("Game-Name")) {
												return "Adrenaline Pack";
								}
								return currentModule.translate(name);
				}

				// Look up locale index from system property and app override
				public byte detectLocaleIndex() {
								// Returns an index into LocaleCodes.codes, or -1, and treats a
								// missing override as the bare auto prefix.
								String forceLocale = getAppProperty(localeKey);
								if (null == forceLocale) {
												forceLocale = this.autoLocalePrefix;
								}
								String locale = System.getProperty(localeProperty);
								String mainLocale;
								try {
												// Only the first two lower-cased characters count,
												// so "en-US" gives "en"; a missing or shorter
												// property gives an empty string.
												mainLocale = locale.toLowerCase().trim().substring(0, 2);
								} catch (Exception e) {
												mainLocale = "";
								}
								String forceExact;
								String forceLang;
								// Auto mode: the device language wins. For example, the override
								// "auto-fr" on a "de-DE" device returns the index of "de" if it is
								// listed, and otherwise tries "fr".
								if (forceLocale.startsWith(autoLocalePrefix)) {
												forceExact = mainLocale;
												for (byte i = 0; i < LocaleCodes.codes.length; i++) {
																if (forceExact.equals(LocaleCodes.codes[i])) {
																				return i;
																}
												}
												try {
																// Characters 5 and 6 follow the five-character
																// prefix; for the bare prefix the substring throws
																// and the fallback is empty.
																forceLang = forceLocale.substring(5, 7);
												} catch (Exception e) {
																forceLang = "";
												}
												for (byte i = 0; i < LocaleCodes.codes.length; i++) {
																if (forceLang.equals(LocaleCodes.codes[i])) {
																				return i;
																}
												}
												return -1;
								}
								// Any other override is matched by its first two characters, and
								// the device language is the fallback; "menu" skips both checks
								// and yields -1.
								if (!(forceLocale.equals(menuValue))) {
												try {
																forceExact = forceLocale.substring(0, 2);
												} catch (Exception e) {
																forceExact = "";
												}
												for (byte i = 0; i < LocaleCodes.codes.length; i++) {
																if (forceExact.equals(LocaleCodes.codes[i])) {
																				return i;
																}
												}
												forceExact = mainLocale;
												for (byte i = 0; i < LocaleCodes.codes.length; i++) {
																if (forceExact.equals(LocaleCodes.codes[i])) {
																				return i;
																}
												}
								}
								return -1;
				}

				public void pauseGame() {
								// Unlike pauseApp, this forwards whenever a state exists, whether
								// or not running is set.
								if (gameState != null) {
												gameState.pauseApp();
								}
				}

				public void resumeGame() {
								if (gameState != null) {
												gameState.startApp();
								}
				}
        
				public byte detectSkinnerMode() {
								// Get mode from JAD property
								String attr = ((MIDlet)instance).getAppProperty(skinnerPropertyName);
								if (attr == null || attr.equals("")) {
												return 3;
								}
								if (!(attr.equals(staticValue))
											&& !(attr.equals(wapValue))
											&& !(attr.equals(wapStaticValue))) {
												return 3;
								}
								if (attr.equals(offValue)) {
												return 3;
								} else if (attr.equals(wapValue)) {
												return 0;
								} else if (attr.equals(wapStaticValue)) {
												return 1;
								} else if (attr.equals(staticValue)) {
												return 2;
								}
								return 3;
				}

				/**
				 * Pauses for a second, asks the platform to handle the given request, pauses
				 * again, and then exits the MIDlet whether or not the request was accepted.
				 */
				public void openPlatformUrl(String skinnerHookParam) {
								String paramVal = skinnerHookParam;
								System.gc();
								try {
												Thread.sleep(1000); 
								} catch (InterruptedException e2) {}
								try {
												((MIDlet)instance).platformRequest(skinnerHookParam);
								} catch (ConnectionNotFoundException e1) {}
								try {
												Thread.sleep(1000); 
								} catch (Exception e) {}
								instance.exitApp();
				}

				public void exitApp() {
								// Ends the MIDlet without calling destroyApp, so the views and
								// resource store are not cleared first.
								notifyDestroyed();
				}

				public void logOutput(String message, String componentName) {
								// Prints one line, for example "Thread: main, Class: Menu, Out:
								// ready".
								System.out.println("Thread: " + Thread.currentThread().getName()
																+ ", "
																+ "Class: " + componentName
																+ ", "
																+ "Out: " + message);
				}

				// Maps a proxy name and proxy type to the class it resolves to.
				public Class resolveProxyClass(String proxyName, int proxyType) {
				    // Checks the name and type pairs in order and returns the first match, or null
				    // when none matches. A class that cannot be loaded is rethrown unchanged
				    // through sneakyThrow instead of being wrapped.
				    try {
				        if (proxyType == 2 && "null".equals(proxyName)) {
				            return Class.forName("com.spl.com.spl.SkinnerProxy");
				        }
				        if (proxyType == 2 && "f".equals(proxyName)) {
				            return Class.forName("bfa");
				        }
				        if (proxyType == 2 && "m".equals(proxyName)) {
				            return Class.forName("bea");
				        }
				        if (proxyType == 2 && "r".equals(proxyName)) {
				            return Class.forName("bda");
				        }
				        if (proxyType == 2 && "k".equals(proxyName)) {
				            return Class.forName("bca");
				        }
				        if (proxyType == 2 && "j".equals(proxyName)) {
				            return Class.forName("bba");
				        }
				        if (proxyType == 2 && "x".equals(proxyName)) {
				            return Class.forName("baa");
				        }
				        if (proxyType == 2 && "d".equals(proxyName)) {
				            return Class.forName("za");
				        }
				        if (proxyType == 2 && "a".equals(proxyName)) {
				            return Class.forName("ya");
				        }
				        if (proxyType == 2 && "p".equals(proxyName)) {
				            return Class.forName("xa");
				        }
				        if (proxyType == 2 && "n".equals(proxyName)) {
				            return Class.forName("wa");
				        }
				        if (proxyType == 2 && "o".equals(proxyName)) {
				            return Class.forName("va");
				        }
				        if (proxyType == 2 && "i".equals(proxyName)) {
				            return Class.forName("ua");
				        }
				        if (proxyType == 2 && "h".equals(proxyName)) {
				            return Class.forName("ta");
				        }
				        if (proxyType == 2 && "w".equals(proxyName)) {
				            return Class.forName("sa");
				        }
				        if (proxyType == 2 && "l".equals(proxyName)) {
				            return Class.forName("ra");
				        }
				        if (proxyType == 2 && "q".equals(proxyName)) {
				            return Class.forName("qa");
				        }
				        if (proxyType == 2 && "e".equals(proxyName)) {
				            return Class.forName("pa");
				        }
				        if (proxyType == 2 && "c".equals(proxyName)) {
				            return Class.forName("oa");
				        }
				        if (proxyType == 2 && "s".equals(proxyName)) {
				            return Class.forName("na");
				        }
				        if (proxyType == 2 && "g".equals(proxyName)) {
				            return Class.forName("ma");
				        }
				        if (proxyType == 2 && "v".equals(proxyName)) {
				            return Class.forName("la");
				        }
				        if (proxyType == 2 && "t".equals(proxyName)) {
				            return Class.forName("ka");
				        }
				        if (proxyType == 2 && "b".equals(proxyName)) {
				            return Class.forName("ja");
				        }
				        if (proxyType == 2 && "null".equals(proxyName)) {
				            return Class.forName("BoxingMIDlet");
				        }
				        if (proxyType == 2 && "u".equals(proxyName)) {
				            return Class.forName("ia");
				        }
				        if (proxyType == 1 && "null".equals(proxyName)) {
				            return Class.forName("com.spl.com.spl.SkinnerProxy");
				        }
				        if (proxyType == 1 && "d".equals(proxyName)) {
				            return Class.forName("ha");
				        }
				        if (proxyType == 1 && "null".equals(proxyName)) {
				            return Class.forName("RMIDlet");
				        }
				        if (proxyType == 1 && "g".equals(proxyName)) {
				            return Class.forName("ga");
				        }
				        if (proxyType == 1 && "f".equals(proxyName)) {
				            return Class.forName("fa");
				        }
				        if (proxyType == 1 && "b".equals(proxyName)) {
				            return Class.forName("ea");
				        }
				        if (proxyType == 1 && "e".equals(proxyName)) {
				            return Class.forName("da");
				        }
				        if (proxyType == 1 && "a".equals(proxyName)) {
				            return Class.forName("ca");
				        }
				        if (proxyType == 1 && "c".equals(proxyName)) {
				            return Class.forName("ba");
				        }
								return null;
				    } catch (Throwable thrown) {
				        throw sneakyThrow(thrown);
				    }
				}

				// Resource stream/image/object loading
				public InputStream getResourceStream(String path, int flag) {
    // The 0 != 0 guards keep the trace output switched off.
    if (0 != 0) {
									System.out.println("CoreMIDlet.getMIDletResourceAsStream   " + path);
								}
								// Paths are flattened: a leading slash is dropped and the flag
								// prefix is added, so "/img/a.png" with flag 2 becomes
								// "/res2_img/a.png".
								path = path.startsWith("/") ? path.substring(1) : path;
								path = "/res" + flag + "_" + path;
        
								// Gives null when no such resource exists.
								return instance.getClass().getResourceAsStream(path);
				}

				public Image loadImage(String path, int flag) {
				    Image img = null;
				    if (0 != 0) {
									System.out.println("CoreMIDlet.getMIDletImage   " + path);
								}
								path = path.startsWith("/") ? path.substring(1) : path;
								path = "/res" + flag + "_" + path;
								try {
												// Any failure to load or decode the image leaves the
												// result null.
												img = Image.createImage(path);
								} catch (java.lang.Exception e) {
												if (0 != 0) {
																e.printStackTrace();
												}
								}
								return img;
				}

				public Object3D[] loadObject3D(String path, int flag) {
				    if (0 != 0) {
									System.out.println("CoreMIDlet.MIDletLoad   " + path);
								}
								Object3D[] objects = null;
								path = path.startsWith("/") ? path.substring(1) : path;
								path = "/res" + flag + "_" + path;
        
								if (0 != 0) {
												System.out.println("CoreMIDlet.MIDletLoad   " + path);
								}
				    try {
												// Loads the objects from an M3G file at the
												// rewritten path; any failure leaves the result
												// null.
												objects = Loader.load(path);
								} catch (Exception e) {
												if (0 != 0) {
																e.printStackTrace();
												}
								}
								return objects;
				}

				// Rethrows any throwable unchanged without declaring it
				private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
								// The unchecked cast lets a checked Throwable leave
								// resolveProxyClass without a throws clause; the return type only
								// lets callers write throw sneakyThrow(...).
								throw (T) thrown;
				}
}
