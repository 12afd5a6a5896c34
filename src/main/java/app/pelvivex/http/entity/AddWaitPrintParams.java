package app.pelvivex.http.entity;

import app.pelvivex.http.result.PrintItemResult;

// card-swipe mode: a kitchen job handed to the page to hold
public class AddWaitPrintParams {
    public PrintGroup id;
    public PrintItemResult detail;
}
