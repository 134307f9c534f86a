// The rich text editor's page script. RichTextEditor evaluates it each time the page has loaded,
// with the theme's colours in place of !!TEXTCOLOUR!! and !!BGCOLOUR!!.
document.body.style.color = '!!TEXTCOLOUR!!';
document.body.style.backgroundColor = '!!BGCOLOUR!!';

// Shows the body of the given HTML document or fragment. Its style elements with an id go to the
// head, each in place of the one with the same id.
function injectHtml(html) {
    var doc = new DOMParser().parseFromString(html, 'text/html');
    var styles = doc.querySelectorAll('style[id]');
    for (var i = 0; i < styles.length; i++) {
        var old = document.getElementById(styles[i].id);
        if (old) {
            old.parentNode.removeChild(old);
        }
        document.head.appendChild(document.importNode(styles[i], true));
    }
    document.body.innerHTML = doc.body.innerHTML;
}

// The body takes at least the given height in CSS pixels, so a tap below short text still
// reaches it.
function setBodyMinHeight(height) {
    document.body.style.minHeight = height + 'px';
}

// A tap on a link opens it; in the editable body a tap would only move the cursor. The page
// navigation is handed to the app, which opens the link outside the editor.
function initLinkClickHandlers() {
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        links[i].addEventListener('click', function (event) {
            event.preventDefault();
            window.location.href = this.href;
        });
    }
}
