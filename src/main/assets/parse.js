/* Injected by GoogleWebView after each page load, with its newlines removed, so every statement
   ends with a semicolon and only block comments are used. getImages() returns the JSON string
   {"data":[{"thumb-URL":..., "orig-URL":...}, ...], "nexturl":"..."} built from the page's
   images: the thumbnail is the img's address, the original the imgurl of the link around it
   (else the thumbnail), and nexturl the page's next-page link (else ""). */
(function () {
	window.getImages = function () {
		var data = [];
		var seen = {};
		var imgs = document.getElementsByTagName('img');
		for (var i = 0; i < imgs.length; i++) {
			var thumb = imgs[i].getAttribute('data-src') || imgs[i].src;
			if (!thumb || thumb.indexOf('http') !== 0 || seen[thumb]) {
				continue;
			}
			seen[thumb] = true;
			var orig = thumb;
			var a = imgs[i].parentNode;
			while (a && a.tagName !== 'A') {
				a = a.parentNode;
			}
			if (a && a.href) {
				var m = /[?&]imgurl=([^&]+)/.exec(a.href);
				if (m) {
					orig = decodeURIComponent(m[1]);
				}
			}
			data.push({'thumb-URL': thumb, 'orig-URL': orig});
		}
		var next = '';
		var links = document.getElementsByTagName('a');
		for (var j = 0; j < links.length; j++) {
			var label = links[j].textContent || '';
			if (links[j].id === 'pnnext' || /^\s*next\b/i.test(label)) {
				next = links[j].href;
				break;
			}
		}
		return JSON.stringify({'data': data, 'nexturl': next});
	};
})();
