/* Stand-in for the market H5 package's script (the app ships it in assets/market.zip, the stand-in server serves
   it at /market/): reads the page's query (token, deviceId, itemType, ... as the app adds them) and asks the
   stand-in server for goods through a script tag (pages under file:// cannot read another origin). */
var Market = {
    host: location.protocol.indexOf('http') === 0 ? location.protocol + '//' + location.host : 'http://127.0.0.1:18080',
    q: function (name) {
        var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
        return m ? decodeURIComponent(m[1].replace(/\+/g, ' ')) : '';
    },
    call: function (path, params, cb) {
        var name = 'mk' + new Date().getTime() + Math.floor(Math.random() * 1000);
        window[name] = function (r) {
            delete window[name];
            cb(r);
        };
        var s = document.createElement('script');
        var query = 'callback=' + name;
        for (var k in params) query += '&' + k + '=' + encodeURIComponent(params[k]);
        s.src = Market.host + '/rest/v1.0/' + path + encodeURIComponent(Market.q('token')) + '/'
            + encodeURIComponent(Market.q('deviceId') || 'h5') + '?' + query;
        document.body.appendChild(s);
    },
    img: function (key) {
        return key.indexOf('http') === 0 ? key : Market.host + '/' + key;
    },
    esc: function (t) {
        return String(t).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
    },
    app: function (method) {
        var args = Array.prototype.slice.call(arguments, 1);
        if (window.webviewhandle && window.webviewhandle[method]) window.webviewhandle[method].apply(window.webviewhandle, args);
    },
    /** goods rows into ul#list, links to detail.html */
    list: function (params) {
        var ul = document.getElementById('list');
        ul.innerHTML = '';
        Market.call('market/h5/goodsList/' + (Market.q('itemType') || '1') + '/0/', params, function (r) {
            var goods = r.data && r.data.goods || [];
            document.getElementById('empty').style.display = goods.length ? 'none' : 'block';
            for (var i = 0; i < goods.length; i++) {
                var g = goods[i], li = document.createElement('li');
                li.innerHTML = '<a href="detail.html?goodsId=' + g.objId + '&createdBy=' + g.createdBy.objId + '">'
                    + (g.images.length ? '<img src="' + Market.img(g.images[0].imageURL) + '">' : '')
                    + '<b>' + Market.esc(g.title) + '</b><br><span class="price">'
                    + (g.type == 1 ? '￥' + g.presentPrice : '免费送') + '</span> '
                    + Market.esc(g.category ? g.category.name : '') + (g.dealStatus == 1 ? ' 已售出' : '') + '</a>';
                ul.appendChild(li);
            }
        });
    }
};
