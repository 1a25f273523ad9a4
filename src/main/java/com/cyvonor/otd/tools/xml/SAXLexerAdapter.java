/*
 * Turns a SAX parse into a pull-style stream of ParseEvent objects that a caller reads one at a
 * time through lex. A pooled ParseThread runs each parse. The ContentHandler and ErrorHandler
 * callbacks build events, put gathers them into batches, and the inner Queue hands batches to the
 * reading thread, blocking the parser while too many events are waiting. setInputSource must be
 * called before lex for each document: it aborts any parse still running, waits for it to end,
 * clears the per-document state and wakes ParseThread. close ends ParseThread's loop once it is
 * idle, so its pool thread is returned.
 */
package com.cyvonor.otd.tools.xml;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.LocatorImpl;

public class SAXLexerAdapter implements ContentHandler, ErrorHandler, SAXLexer
{

    /**
     * One factory serves all instances; getXMLReader locks it while creating a parser.
     */
    private static SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
    /**
     * Idle XMLReaders shared across instances. run takes one with acquireXMLReader and gives it
     * back in its finally block.
     */
    private static LinkedList xmlReaderPool = new LinkedList();
    
    /**
     * Takes the oldest pooled reader, or builds a new one when the pool is empty. The pool never
     * shrinks, so it grows to the largest number of parses that ran at once.
     */
    private XMLReader acquireXMLReader()
    {
       synchronized (xmlReaderPool) {
         if (xmlReaderPool.size() == 0) {
           return getXMLReader();
         } else {
           return (XMLReader) xmlReaderPool.removeFirst();
         }
       }
    }
    
    
    private void releaseXMLReader(XMLReader reader)
    {
       synchronized (xmlReaderPool) {
           xmlReaderPool.addLast(reader);
       }
    }

    /**
     * Wraps a failure that is not a SAXException in a SAXParseException carrying the current
     * position, and queues it as a FatalError. If the queue was reset meanwhile, put throws and
     * the event is lost.
     */
    private void putFatalError(Exception exc)
    {
        try {
            put(new FatalError(getLocator(),
                               new SAXParseException(exc.toString(), getLocator(), exc)));
        } catch (SAXException se) {
        }
    }

    /**
     * Namespace URI of xsi attributes for the current parse, or null. When null, both prefix
     * tracking and xsi:type resolution are skipped.
     */
    private String xmlSchemaInstance = null;
    /**
     * Open StartElement events, innermost last; endElement pops one to link it to its EndElement.
     */
    private Stack elementStack = null;
    /**
     * Text buffers of enclosing elements. startElement pushes them and endElement restores them,
     * so a parent's text continues after a child.
     */
    private Stack pcdataStack = null;
    /**
     * True from setInputSource until ParseThread finishes that parse; guarded by parseMonitor.
     */
    private boolean start = false;
    private boolean closed = false;
    private Object parseMonitor = new Object();
    private Queue queue;
    private ParseThread parseThread;
    private Locator locator;
    private Locator charLocator;

    private InputSource inputSource;

    /**
     * Batch being read by get, with its iterator and a position and size pair used to detect its
     * end.
     */
    private LinkedList current;
    private Iterator iter;
    private int currentPos, currentSize;

    /**
     * Text collected for the innermost open element, or null when there is none; charLocator is
     * the position of its first chunk.
     */
    private StringBuffer referencer;
    /**
     * Batch being filled by put, handed to the queue once it holds more than queue.minSize events.
     */
    private LinkedList input;

    private boolean allowMixed = false;
    private boolean allowPIs = false;

    /**
     * Last event passed to put. It is null until the first one, and characters ignores text while
     * it is null.
     */
    private Object lastPut;

    /**
     * lex keeps the last event it returned here, and in lookAhead[0] the next event already taken
     * from the queue; lookAhead is null before the first lex of a document.
     */
    private ParseEvent lookBehind;
    private ParseEvent lookAhead[];

    private Map tags = new HashMap();
    private boolean hitEof;
    private static String mDefaultFactory = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
    
    private HashMap prefixMap = new HashMap();
    
    /**
     * Shared by all instances, with at most 500 threads. Each instance holds a thread from
     * construction until close(), because ParseThread waits for start before each parse.
     */
    private static Executor executor = new PooledExecutor(500);

    static {
        // Pool threads serve only their lexers' callers, so an idle one does not hold the JVM
        // open for the pool's keep-alive time after the caller is done.
        ((PooledExecutor)executor).setThreadFactory(new ThreadFactory() {
            public Thread newThread(Runnable command) {
                Thread thread = new Thread(command);
                thread.setDaemon(true);
                return thread;
            }
        });
    }


    public SAXLexerAdapter()
    {
        this(null);
    }

    /**
     * Starts the parse thread and, through setInputSource, begins parsing the given source at
     * once. low is the batch threshold and high the queued-event limit of the Queue.
     */
    public SAXLexerAdapter(String factoryName,
                           InputSource inputSource,
                           int low,
                           int high)
    {
        queue = new Queue(low, high);
        parseThread = new ParseThread();
        // With the wait-when-blocked policy, execute waits for a free pool thread instead of
        // failing. When every pool thread is held by an unclosed lexer, construction blocks until
        // one is closed, and an interrupt during that wait becomes a RuntimeException.
        try {
            ((PooledExecutor)executor).waitWhenBlocked();
            executor.execute(parseThread);
        } catch (InterruptedException ie) {
            throw new RuntimeException(ie);
        }
        setInputSource(inputSource);
    }

    public SAXLexerAdapter(String factoryName,
                           InputSource inputSource)
    {
        this(factoryName, inputSource, 16, 64);
    }


    /**
     * Starts the parse thread with no input; it waits until setInputSource is called.
     */
    public SAXLexerAdapter(String factoryName,
                           int low,
                           int high)
    {
        queue = new Queue(low, high);
        parseThread = new ParseThread();
        try {
            ((PooledExecutor)executor).waitWhenBlocked();
            executor.execute(parseThread);
        } catch (InterruptedException ie) {
            throw new RuntimeException(ie);
        }
    }

    public SAXLexerAdapter(String factoryName)
    {
        this(factoryName, 16, 64);
    }

    /**
     * Arguments are the file path, the number of runs, the batch threshold, the queued-event limit
     * and, optionally, a factory name. One lexer parses the file that many times, reusing its pool
     * thread between runs.
     */
    public static void main(String argv[])
    {
        int count = Integer.parseInt(argv[1]);
        int low = Integer.parseInt(argv[2]);
        int high = Integer.parseInt(argv[3]);

        String factoryName = null;
        if (argv.length > 4) {
          factoryName = argv[4];
        }
        SAXLexerAdapter lexer = new SAXLexerAdapter(factoryName, low, high);
        try {
            for (int i = 0; i < count; i++) {
                FileInputStream is = new FileInputStream(argv[0]);
                InputSource inputSource =
                    new InputSource(new BufferedInputStream(is));
                test(lexer, inputSource);
            }
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        lexer.close();
    }

    /**
     * Reads events until null, EndDocument or a ParseException, then prints counts and elapsed
     * milliseconds. Text that lex drops, such as whitespace-only or mixed content, is not counted.
     */
    public static void test(SAXLexerAdapter lexer, InputSource inputSource)
    {
        long start = System.currentTimeMillis();
        lexer.setInputSource(inputSource);
        int elements = 0, attributes = 0, chars = 0;
        while (true) {
            ParseEvent event = lexer.lex();
            if (event == null) break;
            if (event instanceof EndDocument) break;
            if (event instanceof com.cyvonor.otd.tools.xml.ParseException) break;
            if (event instanceof StartElement) {
                elements++;
                attributes += 
                    ((StartElement)event).attributes.getLength();
            } else if (event instanceof Characters) {
                chars  += ((Characters)event).chars.length;
            }
        }
        long end = System.currentTimeMillis();

        System.out.println("elapsed time: " + (end - start));
        System.out.println("elements: " + elements);
        System.out.println("attributes: " + attributes);
        System.out.println("characters: " + chars);
        lexer.printStats();
        System.gc();
    }

    public boolean getAllowMixed()
    {
        return allowMixed;
    }

    public boolean getAllowPIs()
    {
        return allowPIs;
    }

    public void setAllowMixed(boolean b)
    {
        allowMixed = b;
    }

    public void setAllowPIs(boolean b)
    {
        allowPIs = b;
    }

    public void setDocumentLocator(Locator locator)
    {
        this.locator = locator;
    }

    public void setInputSource(InputSource in)
    {
        setInputSource(in, null);
    }

    public void setInputSource(InputSource in, String schemaInstance)
    {
        // Resetting the queue first unblocks a parser waiting in Queue.put, which then aborts with
        // a SAXException, and also a reader waiting in getList. Without it, the wait below could
        // last as long as a full queue stays unread.
        queue.reset();
        synchronized (parseMonitor) {
            // Waits for the previous parse to end; ParseThread clears start afterwards.
            while (start) {
                try { parseMonitor.wait(); } 
                catch (InterruptedException exc) 
                { exc.printStackTrace(); }
            }

            referencer = null;
            charLocator = null;
            inputSource = in;
            current = null;
            lookAhead = null;
            lookBehind = null;
            input = null;
            start = true;
            hitEof = false;
            lastPut = null;
            elementStack = new Stack();
            pcdataStack = new Stack();
            xmlSchemaInstance = schemaInstance;
            prefixMap = new HashMap();
            // Reopening must come after the previous run, whose end closed the queue. The notify
            // then wakes ParseThread to parse the new source.
            queue.open();
            parseMonitor.notify();
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // Text arriving before the first event of the current parse is ignored.
        if (lastPut == null) return;

        if (length > 0) {
            appendChars(ch, start, length);
        }
    }

    public void close()
    {
        // Closing the queue first releases a parser blocked in put, which then discards its
        // batches. The flag ends ParseThread's wait loop so it returns its pool thread.
        queue.close();

        synchronized (parseMonitor) {
            closed = true;
            start = false;
            parseMonitor.notify();
        }
    }

    public void endDocument()
        throws SAXException
    {
        put(new EndDocument(getLocator()));
    }

    public void endElement(
        String namespaceURI,
        String localName,
        String qName
    )
        throws SAXException
    {
        // Emits the element's collected text just before its EndElement. Children's events come
        // first, and the element's text, including parts before and after its children, follows as
        // one Characters event. Example: <a>x<b/>y</a> gives StartElement a, StartElement b,
        // EndElement b, Characters "xy", EndElement a.
        flushChars();

        StartElement start = (StartElement) elementStack.pop();
        put(new EndElement(getLocator(), start));
        // Restores the parent's text buffer saved by startElement.
        referencer = (StringBuffer) pcdataStack.pop();
    }
    
    public void endPrefixMapping(String p)
        throws SAXException
    {
        // Prefixes are tracked only when an xsi namespace was given. Each prefix maps to a stack
        // of URIs, so an inner redeclaration hides the outer one until it goes out of scope.
        if (xmlSchemaInstance != null) {
            Stack stack = (Stack)prefixMap.get(p);
            stack.pop();
            if (stack.size() == 0) {
                prefixMap.remove(p);
            }
        }
    }

    public void error(SAXParseException exception)
        throws SAXException
    {
        // Recoverable errors become events and parsing continues.
        put(new com.cyvonor.otd.tools.xml.Error(getLocator(),
                                           exception));
    }

    public void fatalError(SAXParseException exception)
        throws SAXException
    {
        put(new FatalError(getLocator(),
                                           exception));
        // Rethrowing stops the parse; run swallows the SAXException and closes the queue.
        throw exception;        
    }

    public void finalize()
    {
        close();
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
    }

    public ParseEvent lex()
    {
        // Once EndDocument or a ParseException has been returned, every later call returns null
        // until setInputSource.
        if (hitEof) {
            return null;
        }

        ParseEvent result;

        while (true) {
            if (lookAhead == null) {
                result = (ParseEvent) get();
                lookAhead = new ParseEvent[1];
            } else {
                result = lookAhead[0];
            }
            
            // Terminal events are returned without reading ahead.
            if (result instanceof EndDocument ||
                result instanceof com.cyvonor.otd.tools.xml.ParseException) {
                hitEof = true;
                break;
            }
            // Reads one event ahead so a Characters event can be judged by what follows it.
            lookAhead[0] = (ParseEvent) get();

            // A Characters event is returned only with allowMixed, or when it sits alone between a
            // StartElement and its EndElement, as in <a>x</a>. Otherwise, as with text that
            // follows a child's EndElement, it is skipped and the loop reads on. A null from get
            // ends the loop and is returned.
            if (!(result instanceof Characters) || allowMixed ||
                (lookAhead[0] instanceof EndElement &&
                 lookBehind instanceof StartElement)) {
                break;
            }
        }
        lookBehind = result;

        return result;
    }

    /**
     * Prints the queue's wait counters and total wait milliseconds, then zeroes them.
     */
    public void printStats()
    {
        System.out.println("put: wait = " + queue.putWaitCount + ", " +
                         queue.putWaitTime);
        System.out.println("get: wait = " + queue.getWaitCount + ", " +
                         queue.getWaitTime);
        queue.getWaitCount = queue.putWaitCount = 0;
        queue.getWaitTime = queue.putWaitTime = 0;
    }

    public void processingInstruction(String target,
                                      String data)
        throws SAXException
    {
    }

    public void put(ParseEvent event)
        throws SAXException
    {
        lastPut = event;
        if (input == null) {
            input = new LinkedList();
        }
        input.addLast(event);
        // A batch is handed over once it holds more than minSize events, or at once for a terminal
        // event so the reader is not left waiting for it. Example: with low 16, each full batch
        // holds 17 events.
        if (event instanceof EndDocument ||
            event instanceof com.cyvonor.otd.tools.xml.ParseException ||
            input.size() > queue.minSize) {
            // A false return means setInputSource or reset has reset the queue; the exception ends
            // the parse.
            if (!queue.put(input)) {
                input = null;
                throw new SAXException("aborting");
            }
            input = null;
        }
    }

    public void reset()
    {
        // Aborts a running parse as setInputSource does, waits for it to end and clears the
        // per-document state. The queue is not reopened, and nothing starts until the next
        // setInputSource.
        queue.reset();
        synchronized (parseMonitor) {
            while (start) {
                try { parseMonitor.wait(); } 
                catch (InterruptedException exc) 
                { exc.printStackTrace(); }
            }

            referencer = null;
            charLocator = null;
            inputSource = null;
            current = null;
            lookAhead = null;
            lookBehind = null;
            input = null;
            hitEof = false;
            lastPut = null;
            elementStack = null;
            pcdataStack = null;
            xmlSchemaInstance = null;
            prefixMap = null;
        }
    }

    public void skippedEntity(String name)
        throws SAXException
    {
    }

    public void startDocument()
        throws SAXException
    {
        put(new StartDocument(getLocator()));
    }

    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes atts
    )
        throws SAXException
    {
        // The attributes are copied because the parser may reuse its Attributes object after this
        // call, while the event is read later on another thread.
        AttributesImpl attrImpl = new AttributesImpl(atts);
        StartElement start = new StartElement(getLocator(),
                                              namespaceURI,
                                              localName,
                                              qName,
                                              (Attributes)attrImpl,
                                              prefixMap);
        // Resolves xsi:type through the prefixes in scope; an unknown prefix leaves the namespace
        // empty. Example: xsi:type="p:Order" with p bound to urn:a gives namespace urn:a, full
        // value p:Order and local part Order. A value with no colon, or one that starts with a
        // colon, is used whole with an empty namespace.
        if (xmlSchemaInstance != null) {
            String xsiType = atts.getValue(xmlSchemaInstance, "type");
            if (xsiType != null) {
                String tag = xsiType;
                String ns = "";
                String name;
                int colon = xsiType.indexOf(':');
                if (colon > 0) {
                    String prefix = xsiType.substring(0, colon);
                    name = xsiType.substring(colon + 1);
                    Stack stack = (Stack)prefixMap.get(prefix);
                    if (stack != null) {
                        ns = (String)stack.peek();
                    }
                } else {
                    name = xsiType;
                }
                start.xsiType = new XsiType(ns, tag, name);
            }
        }
        // The element and the parent's pending text are saved before the event is put; endElement
        // pops both. The element's own text gets its own position.
        elementStack.push(start);
        pcdataStack.push(referencer);
        referencer = null;
        charLocator = null;

        put(start);
    }

    public void startPrefixMapping(String p, String uri)
        throws SAXException
    {
        // SAX reports these before the element's startElement, so an element's own declarations
        // are already in scope for its xsi:type.
        if (xmlSchemaInstance != null) {
            Stack stack = (Stack)prefixMap.get(p);
            if (stack == null) {
                stack = new Stack();
                prefixMap.put(p, stack);
            }
            stack.push(uri);
        }
    }

    /**
     * Warnings produce no event.
     */
    public void warning(SAXParseException exception)
        throws SAXException
    {
    }

    /**
     * Waits until setInputSource sets start, runs that parse, then clears start so that the next
     * setInputSource or reset can go on; frees its pool thread once the lexer is closed.
     */
    class ParseThread implements Runnable
    {
        public void run()
        {
            while (true) {
                synchronized (parseMonitor) {
                    while (!start && !closed) {
                        try { parseMonitor.wait(); } 
                        catch (InterruptedException exc) 
                        { exc.printStackTrace(); }
                    }
                    // A closed lexer ends the loop, freeing the pool thread.
                    if (closed) return;
                }

                SAXLexerAdapter.this.run();

                // start is cleared only after run has closed the queue, so setInputSource reopens
                // the queue only once this parse is fully done. notifyAll wakes every waiter in
                // setInputSource or reset.
                synchronized (parseMonitor) {
                    start = false;
                    parseMonitor.notifyAll();
                }
            }
        }
    }

    /**
     * Bounded hand-off of event batches between the parse thread and the reading thread, guarded
     * by monitor. count is the number of events in queued batches, and put waits while it is above
     * maxSize. With 16 and 64, batches of 17 bring count to 68 on the fourth put, so the fifth
     * waits until getList takes a batch. reset aborts the producer, while closed lets the reader
     * drain what is left and then get null.
     */
    class Queue
    {
        private LinkedList mList = new LinkedList();
        private Object monitor = new Object();
        private boolean closed = false;
        private boolean reset = false;
        private int count;
        private int minSize, maxSize;
        private long putWaitCount, getWaitCount;
        private long putWaitTime, getWaitTime;

        Queue(int minSize, int maxSize)
        {
            this.minSize = minSize;
            this.maxSize = maxSize;
            closed = false;
        }

        /**
         * Drops queued batches. A later put discards its batch yet returns true, and getList
         * returns null.
         */
        public void close()
        {
            synchronized (monitor) {
                mList.clear();
                closed = true;
                monitor.notify();
            }
        }

        /**
         * Readies the queue for a new parse; setInputSource calls it only after the previous run
         * has ended.
         */
        public void open()
        {
            synchronized (monitor) {
                closed = false;
                reset = false;
                count = 0;
            }
        }        

        /**
         * Drops queued batches and wakes a waiter. The next put returns false and clears the flag,
         * and getList returns null while the flag is set.
         */
        public void reset()
        {
            synchronized (monitor) {
                mList.clear();
                closed = false;
                reset = true;
                monitor.notify();
            }
        }

        LinkedList getList()
        {
            LinkedList result = null;

            synchronized (monitor) {
                while (!reset && !closed && mList.size() == 0) {
                    long startWait = System.currentTimeMillis();
                    try { monitor.wait(); } 
                    catch (InterruptedException exc) 
                    { exc.printStackTrace(); }
                    long endWait = System.currentTimeMillis();
                    getWaitTime += endWait - startWait;
                    getWaitCount++;
                }
                // Returns null on reset, or on close once the list is drained. The notify wakes a
                // producer that is blocked in put.
                if (reset || (closed && mList.size() == 0)) {
                    mList.clear();
                    monitor.notify();
                } else {
                    result = (LinkedList)mList.removeFirst();
                    count -= result.size();
                    // Waking the producer only below maxSize matches the condition it waits on.
                    if (count < maxSize) monitor.notify();
                }
            }

            return result;
        }

        boolean put(LinkedList list)
        {
            synchronized (monitor) {
                while (!reset && !closed && count > maxSize) {
                    try { monitor.wait(); } 
                    catch (InterruptedException exc) 
                    { exc.printStackTrace(); }
                }
                // On a closed queue the batch is dropped but true is returned, so the parse runs
                // to its end without queuing anything.
                if (closed) {
                    monitor.notify();
                } else if (reset) {
                    mList.clear();
                    // Clearing the flag here means one reset aborts only one put.
                    reset = false;
                    return false;
                } else {
                    mList.addLast(list);
                    count += list.size();
                    // Only the change from empty to one batch can leave the reader waiting in
                    // getList.
                    if (mList.size() == 1) {
                        monitor.notify();
                    }
                }
                return true;
            }
        }
    }

    /**
     * Returns the next event across batches, fetching a new batch when the current one is used up.
     * Null means the queue was reset, or closed and drained.
     */
    Object get()
    {
        if (current == null) {
            current = queue.getList();
            if (current == null) return null;
            currentPos = 0;
            currentSize = current.size();
            iter = current.iterator();
        }

        if (currentPos == currentSize) {
            current = queue.getList();
            if (current == null) return null;
            iter = current.iterator();
            currentPos = 0;
            currentSize = current.size();
        }

        // Covers a fetched batch with no events.
        if (currentPos == currentSize) return null;

        currentPos++;

        return iter.next();
    }

    /**
     * Returns a snapshot of the parser's live locator, because events are read after the parser
     * has moved on. Returns null when the parser gave no locator.
     */
    Locator getLocator()
    {
        if (locator != null) {
            return new LocatorImpl(locator);
        }

        return locator;
    }

    String getTag(String tag)
    {
        return tag;
    }

    /**
     * Features a parser does not recognise or support are skipped, so the Apache-specific settings
     * do not prevent other parsers from being used.
     */
    void setFeature(XMLReader reader, String feature, boolean value)
    {
        try {
            reader.setFeature(feature, value);
        } catch (SAXNotSupportedException exc) {
        } catch (SAXNotRecognizedException exc) {
        }
    }

    void appendChars(char[] ch, int start, int length)
    {
        // The text's position is that of its first chunk.
        if (charLocator == null) {
            charLocator = new LocatorImpl(getLocator());
        }
        if (referencer == null) {
            referencer = new StringBuffer();
        }
        referencer.append(ch, start, length);
    }



  private XMLReader getXMLReader() throws RuntimeException
  {
    try {
      XMLReader result;

      // Parsers are created from the shared factory under its lock; the reader is configured
      // outside it.
      synchronized (mSAXParserFactory) 
      {
        SAXParser saxParser = mSAXParserFactory.newSAXParser();
        result = saxParser.getXMLReader();
      }

      // Namespaces and namespace-prefixes are on, so elements get URIs and local names and xmlns
      // attributes stay in the Attributes. Validation, external entities and DTD loading are off.
      setFeature(result,
                  "http://xml.org/sax/features/namespaces", true);
      setFeature(result,
                  "http://xml.org/sax/features/namespace-prefixes", true);
      setFeature(result,
                  "http://xml.org/sax/features/validation", false);
      setFeature(result,
                  "http://xml.org/sax/features/external-general-entities", false);
      setFeature(result,
                  "http://xml.org/sax/features/external-parameter-entities", false);
      setFeature(result,
                  "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      setFeature(result,
                  "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);

    return result;

    } catch (SAXException se) {
      throw new RuntimeException(se);
    } catch (ParserConfigurationException pce) {
      throw new RuntimeException(pce);
    }
  }


    /**
     * Null, empty, or only space, tab, newline and carriage return count as empty; other
     * whitespace characters do not.
     */
    boolean isEmptyText(char[] text)
    {
        if (text == null || text.length == 0) return true;

        for (int i = 0; i < text.length; i++) {
            if (text[i] != ' ' && 
                text[i] != '\t' && 
                text[i] != '\n' && 
                text[i] != '\r') return false;
        }

        return true;
    }

    void flushChars()
        throws SAXException
    {
        if (referencer != null && referencer.length() > 0) {
            char chars[] = new char[referencer.length()];
            referencer.getChars(0, chars.length, chars, 0);
            // Whitespace-only text is neither emitted nor cleared here. endElement then replaces
            // the buffer with the parent's, so that text is dropped.
            if (!isEmptyText(chars)) {
                put(new Characters(charLocator, chars));
                referencer = null; charLocator = null;
             }
        }
    }

    /**
     * Runs on the pool thread. Parse exceptions are swallowed here; errors reach the consumer as
     * events from error and fatalError. I/O and unchecked exceptions are queued as a FatalError.
     */
    void run()
    {
        // Cleared so that characters ignores text before StartDocument.
        lastPut = null;
        XMLReader reader = null;
        try {
            reader = acquireXMLReader();
            reader.setContentHandler(this);
            reader.setErrorHandler(this);
            reader.parse(inputSource);
        } catch (SAXException exc) {
        } catch (IOException exc) {
            putFatalError(exc);
        } catch (RuntimeException exc) {
            putFatalError(exc);
        } finally {
            // The reader goes back to the shared pool even when the parse fails.
            if (reader != null) releaseXMLReader(reader);
        }

        synchronized (queue.monitor) {
            // Closing the queue makes getList return null once the remaining batches are drained,
            // instead of blocking forever.
            queue.closed = true;
            queue.monitor.notify();
        }
    }
}
