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
// The links of the drug record lists (SqimHtmlFormatter's showHideDiv and retract): a row opens with
// its details loaded, an electronic prescription is retracted. They go to /dashboard/dsq/ws/request
// over websockets of the panel's own; each channel has its own DSQ controllers on the program's side.
// The panel keeps one channel (a new drawing closes the one it replaces); a retraction's own closes when done.
// Of the other pushes, a channel hands the page only those that the desktop's actions send to the one socket
// they pick (open the patient, the messages, a new message); the page's main socket gets the others itself.
(function () {
  function patientId() { return parseInt(localStorage.getItem('ofys.patient'), 10); }
  function channel(onAnswer) {
    var ws = new WebSocket('ws://' + location.host + '/lidiws?u=dsq-' + Math.random().toString(36).slice(2), 'sonar');
    var waiting = [];
    ws.onopen = function () { waiting.forEach(function (m) { ws.send(m); }); waiting = null; };
    ws.onmessage = function (ev) {
      var m = JSON.parse(ev.data);
      if (m.wsTarget === 'dsq.response.update' && m.data && m.data.response) { onAnswer(m.data.response.name, m.data.response); }
      else if (window.onPush && /^(patient\.openFile|courriel\.openPage|courriel\.createNew)$/.test(m.wsTarget)) { window.onPush(ev); }
    };
    var send = function (data) {
      data.patientId = patientId();
      var m = JSON.stringify({ url: '/dashboard/dsq/ws/request', data: data, id: Date.now() });
      if (waiting) { waiting.push(m); } else { ws.send(m); }
    };
    send.close = function () { ws.close(); };
    return send;
  }
  function text(r) { return r.html || '<p>' + ((r.response && r.response.message) || 'Aucun résultat.') + '</p>'; }
  var pending = {};
  if (window.dsqChannel) { window.dsqChannel.close(); }
  var send = window.dsqChannel = channel(function (name, r) {
    var div = (pending[name] || []).shift();
    if (div) { div.innerHTML = text(r); }
  });
  function load(div, method, answer, extra) {
    (pending[answer] = pending[answer] || []).push(div);
    var r = { method: method, value: div.getAttribute('idObj'), version: div.getAttribute('idVersion'), context: div.getAttribute('context') };
    for (var k in extra) { r[k] = extra[k]; }
    send(r);
  }
  window.showHideDiv = function (id) {
    var d = document.getElementById(id);
    if (!d) { return; }
    d.style.display = d.style.display === 'none' ? '' : 'none';
    Array.prototype.forEach.call(d.querySelectorAll('[idObj]'), function (p) {
      if (p.getAttribute('data-loaded') || !/En chargement/.test(p.textContent)) { return; }
      p.setAttribute('data-loaded', '1');
      if (p.getAttribute('objType') === 'drug') { load(p, 'GDDrugOE', 'getDrugDetailOE'); }
      else if (p.getAttribute('objType') === 'device') { load(p, 'getDDevice', 'getDeviceDetailOE'); }
      else if (p.getAttribute('isMed')) { load(p, 'listMedication_GDMedication', 'getMedicationDMDetail'); }
      else if (p.getAttribute('isDetail') && p.getAttribute('context') === 'med') { load(p, 'listMedication_GDPrescription', 'getMedicationPrescriptionDMDetail'); }
      else if (p.getAttribute('isDetail')) { load(p, 'GDDrug', 'getPrescriptionsDMDetail'); }
      else if (p.getAttribute('isDispense')) { load(p, 'GDDrugDispenses', 'listSummaryForPrescriptionDM'); }
      else if (/^detail-dispense-/.test(p.id)) { load(p, 'GDDispenses', 'getDispenseDetail', { dispenseId: p.getAttribute('idObj') }); }
    });
  };
  // On a channel of its own: the list the retraction looks the prescription up in, the retraction, then its detail anew.
  window.retract = function (id, version, divId) {
    if (!window.confirm('Retirer l\'ordonnance ' + id + ' du DSQ ?')) { return; }
    var own = channel(function (name, r) {
      if (name === 'listPrescriptionsOE') { own({ method: 'retractDrug', value: id, version: version }); }
      else if (name === 'retract') { own({ method: 'GDDrugOE', value: id, version: version }); }
      else if (name === 'getDrugDetailOE') {
        own.close();
        if (!document.getElementById(divId)) { return; }
        document.getElementById(divId).innerHTML = text(r);
        document.getElementById(id).style.display = '';
      }
    });
    own({ method: 'listPrescriptionsOE' });
  };
})();
