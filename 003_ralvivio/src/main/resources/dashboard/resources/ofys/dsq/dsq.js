// The period fields of the pharmaceutical services are for the "Période" choice only.
(function () {
  var radios = document.querySelectorAll('.dsq input[name="dProfile"]');
  function update() {
    var custom = document.querySelector('.dsq input[name="dProfile"][value="custom"]');
    Array.prototype.forEach.call(document.querySelectorAll('.dsq .dsq-custom input'), function (i) { i.disabled = !(custom && custom.checked); });
  }
  Array.prototype.forEach.call(radios, function (r) { r.onchange = update; });
  update();
})();
