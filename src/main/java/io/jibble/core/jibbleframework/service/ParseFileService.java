/*
 * Saves a local file as a ParseFile in the background and reports the saved file or the error
 * through ParseFileUploadCallback.
 */
package io.jibble.core.jibbleframework.service;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.File;

public class ParseFileService {

    public void uploadFile(File file, final ParseFileUploadCallback callback){

        final ParseFile parseFile = new ParseFile(file);

        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // On success, the callback gets the saved ParseFile and a null error. On failure,
                // it gets a null file and the exception.
                if(e == null){
                    callback.done(parseFile, e);
                }else {
                    callback.done(null,e);
                }
            }
        });
    }

    public interface ParseFileUploadCallback {
        void done(ParseFile file, ParseException error);
    }
}
