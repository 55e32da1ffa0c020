// Stand-in for the pdmaster library's PathDrawingView: android-pathview's PathView drawing an SVG outline from a raw resource.
package com.martin.pdmaster;

import android.content.Context;
import android.util.AttributeSet;

import com.eftimoff.androipathview.PathView;

import java.lang.reflect.Field;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXException;

public class PathDrawingView extends PathView {
    // The SVG parser under PathView reads element names as namespace-aware SAX gives them, as Android's
    // default SAX parser does; the JVM's default one doesn't, so it is made namespace-aware here.
    static {
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceSaxFactory.class.getName());
    }

    public static class NamespaceSaxFactory extends SAXParserFactory {
        private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

        public NamespaceSaxFactory() {
            jvm.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return jvm.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            jvm.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return jvm.getFeature(name);
        }
    }

    private DrawIngInterface drawAnima;

    public PathDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRawSvg(int rawId) {
        setSvgResource(rawId);
    }

    public void setDrawAnima(DrawIngInterface drawAnima) {
        this.drawAnima = drawAnima;
    }

    // PathView loads the outline on its own thread at the first layout, and its animator keeps the paths that
    // it first sees: so the animator is handed out once that load has ended.
    @Override
    public AnimatorSetBuilder getSequentialPathAnimator() {
        try {
            Field loader = PathView.class.getDeclaredField("mLoader");
            loader.setAccessible(true);
            Thread thread = (Thread) loader.get(this);
            if (thread != null) thread.join();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return super.getSequentialPathAnimator()
                .listenerStart(() -> { if (drawAnima != null) drawAnima.DrawingLinsener(true); })
                .listenerEnd(() -> { if (drawAnima != null) drawAnima.DrawingLinsener(false); });
    }
}
