/*
 * Supplies the page for a web view screen, choosing one of three chest pages by the intent's type
 * extra (tong, yin or jin); any other value leaves the URL null.
 */
package plb.pailebao.activity.h5;

import plb.pailebao.activity.BaseWebViewActivity;

public class OpenChestH5Acitivity  extends BaseWebViewActivity{

    @Override
    protected String getLoadUrl() {
        String type = getIntent().getStringExtra("type");
        String url = null;
        switch (type){
            case "tong":
                url ="http://203.0.113.1/plpclient/Box/openCopperBox.html";
                break;
            case "yin":
                url ="http://203.0.113.1/plpclient/Box/openSilverBox.html";
                break;
            case "jin":
                url ="http://203.0.113.1/plpclient/Box/openGoldBox.html";
                break;
        }
       return  url;
    }
}
