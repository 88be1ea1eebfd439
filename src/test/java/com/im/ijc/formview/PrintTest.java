/*
 * Prints a form holding a panel with a text field inside and reads back the PDF the printer
 * exports. A log handler collects JRViewPrinter's log records; the test takes the exported file
 * from the only record and checks its text for the panel's title and the field's value. It also
 * builds a JRXML template for the panel alone to check that the title font is written out.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chemaxon.ijc.form.api.PanelWidget;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.widgets.panel.WBPanelSettings;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRViewPrinter;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

public class PrintTest {

    /**
     * The printer's logger, found by JRViewPrinter's class name; the handler is attached to it
     * only for the duration of the test.
     */
    private static final Logger PRINTER_LOG = Logger.getLogger(JRViewPrinter.class.getName());

    private FormViewTopComponent form;
    /**
     * Filled by the handler with every record the printer's logger publishes while the handler is
     * attached.
     */
    private final List<LogRecord> records = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            records.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @After
    public void tearDown() throws Exception {
        PRINTER_LOG.removeHandler(handler);
        FormTestSupport.close(form);
    }

    @Test
    public void printedFormHoldsThePanelAndItsTextField() throws Exception {
        form = FormTestSupport.openForm();
        // Attached after the form is open, so only records from the print are collected.
        PRINTER_LOG.addHandler(handler);
        String title = FormTestSupport.onEdtGet(() -> {
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(form, form.getSceneModel(), 10, 10);
            FormTestSupport.insertTextField(FormTestSupport.nestedScene(panel), FormTestSupport.rootField(form, 0), 5, 5);
            // The form is printed before the title font changes, so the PDF uses the panel's
            // original settings.
            form.doPrint(AbstractViewTopComponent.PrintType.PRINT);
            // The title prints in the panel's own title font.
            ((WBPanelSettings) panel.getFormData()).setTitleFont(new Font(Font.DIALOG, Font.BOLD, 18));
            JRXMLTemplateBuilder builder = new JRXMLTemplateBuilder("panel");
            ((JRPrintable) panel).getTemplate(builder, new Rectangle2D.Double(0, 0, 300, 200), true);
            // The JRXML must name the Dialog font, bold, not italic, at size 18.
            assertTrue(builder.toJRXML().contains("fontName=\"Dialog\" isBold=\"true\" isItalic=\"false\" size=\"18\""));
            // The panel's title is read from its forms model and returned for the PDF check.
            return ((PanelWidget) panel.toFormsModel()).getTitle();
        });

        // The printer logs the PDF it exported; its text has the panel's title and the field's value.
        assertEquals(1, records.size());
        // The third parameter of the log record is taken as the exported PDF file.
        File pdf = (File) records.get(0).getParameters()[2];
        try {
            PdfReader reader = new PdfReader(pdf.getPath());
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            reader.close();
            // The title must be non-empty, since any text contains the empty string.
            assertTrue(text, !title.isEmpty() && text.contains(title));
            // "first" is the only row value of the default form, shown by the nested text field.
            assertTrue(text, text.contains("first"));
        } finally {
            // The exported file is deleted even when an assertion fails.
            pdf.delete();
        }
    }
}
