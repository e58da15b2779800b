/*
 * Exports state-wise egg rates as a shareable PDF and then closes itself. onCreate reads the map
 * from the intent and has writePdf render it into the cache directory. It turns the file into a
 * content URI through FileProvider and opens a share chooser; if writing fails, it shows a toast
 * instead. The activity finishes right after in both cases, so it never shows a screen of its own.
 */
package com.valvara.farmstore.v2.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.valvara.farmstore.aws.model.EggratesItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes the state-wise rates of the "EggRates" extra into a PDF in the cache and offers it
 * through the share sheet.
 */
public class PdfHistoryActivity extends AppCompatActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked: the extra must have been put as a map from state name to item
        // list, and EggratesItem being Serializable lets the items travel in it.
        Map<String, List<EggratesItem>> rates =
                (Map<String, List<EggratesItem>>) getIntent().getSerializableExtra("EggRates");
        try {
            File pdf = writePdf(rates);
            // Other apps cannot open a private cache path, so the file is exposed as a content URI
            // under the "<package>.fileprovider" authority. That provider must be declared and
            // must cover the cache directory.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pdf);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app picked in the chooser read the URI without holding any storage
            // permission of its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share egg rates"));
        } catch (IOException | DocumentException e) {
            Toast.makeText(this, "Could not create the PDF", Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Per state, each city's today's and yesterday's price.
     */
    private File writePdf(Map<String, List<EggratesItem>> rates) throws IOException, DocumentException {
        // The file name is fixed, and FileOutputStream truncates it, so each export overwrites the
        // previous one.
        File file = new File(getCacheDir(), "egg_rates.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("Egg rates (per 100)"));
        // States come in the map's own iteration order, each followed by its cities in list order.
        for (Map.Entry<String, List<EggratesItem>> state : rates.entrySet()) {
            document.add(new Paragraph(state.getKey()));
            for (EggratesItem item : state.getValue()) {
                document.add(new Paragraph(item.getCityName() + "  Today: " + item.getPrice()
                        + "  Yesterday: " + item.getPreviousDayPrice()));
            }
        }
        // Closing the document finishes writing the PDF; until then the file is not a complete
        // PDF.
        document.close();
        return file;
    }
}
