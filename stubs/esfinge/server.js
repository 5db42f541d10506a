// Stand-in for the e-Sfinge web service, which cannot be reached from here. Written from what the
// program's Feign clients send and read; it keeps packages and lots in memory and checks what it
// receives. Node.js 20, no packages. Settings: ESFINGE_PORT (8089), ESFINGE_CODIGO_ACESSO and
// ESFINGE_SENHA (the pair it accepts at login, zalleto/zalleto).
'use strict';
const http = require('http');
const crypto = require('crypto');

const port = Number(process.env.ESFINGE_PORT || 8089);
const codigoAcesso = process.env.ESFINGE_CODIGO_ACESSO || 'zalleto';
const senha = process.env.ESFINGE_SENHA || 'zalleto';

const tokens = new Set();
const pacotes = new Map();          // chavePacote -> { base, anoMes, aberto }
const lotes = new Map();            // base path -> Map(numeroLote -> lote)
let ultimoLote = 0;

// Each Assunto names one list of TributarioV5DTO.
const listaDoAssunto = {
  CADASTRO_CONTRIBUINTE: 'cadastrosContribuintes',
  CADASTRO_IMOBILIARIO: 'cadastrosImobiliarios',
  CADASTRO_PROPRIEDADE_IMOBILIARIA: 'cadastrosPropriedadesImobiliarias',
  LANCAMENTO_CREDITO_TRIBUTARIO: 'lancamentosCreditosTributarios',
  REVISAO_LANCAMENTO_CREDITO_TRIBUTARIO: 'revisaoValorLancamentosCreditosTributarios',
  BAIXA_CREDITO_TRIBUTARIO: 'baixasCreditosTributarios',
  DIARIO_ARRECADACAO: 'diarioGeralArrecadacao',
  ESTORNO_DIARIO_ARRECADACAO: 'estornoReceitasDiarioGeralArrecadacao',
};

// Each quantity of a finalizarEnvio body and how to count it from the lists received.
const contar = (lista, filhos) => (corpo) => (corpo[lista] || [])
  .reduce((n, r) => n + (filhos ? (r[filhos] || []).length : 1), 0);
const quantidadesTributario = {
  quantidadeBaixaCreditosTributarios: contar('baixasCreditosTributarios'),
  quantidadeCadastroContribuinte: contar('cadastrosContribuintes'),
  quantidadeCadastroImobiliario: contar('cadastrosImobiliarios'),
  quantidadeCadastroPropriedadeImobiliaria: contar('cadastrosPropriedadesImobiliarias'),
  quantidadeCertidaoDividaAtiva: contar('certidaoDividaAtiva'),
  quantidadeCobrancaDividaAtiva: contar('cobrancaDividaAtiva'),
  quantidadeDiarioGeralArrecadacao: contar('diarioGeralArrecadacao'),
  quantidadeEstornoReceitaDiarioGeralArrecadacao: contar('estornoReceitasDiarioGeralArrecadacao'),
  quantidadeInicioPrazoPrescricional: contar('inicioPrazoPrescricional'),
  quantidadeLancamentoCreditosTributarios: contar('lancamentosCreditosTributarios'),
  quantidadeRevisaoValorLancamentoCreditos: contar('revisaoValorLancamentosCreditosTributarios'),
  quantidadeSituacaoCobrancaDividaAtiva: contar('situacaoTipocobrancaDividaAtiva'),
};
const quantidadesNotaFiscal = {
  quantidadeNotasFiscais: contar('notasFicaisServico'),
  quantidadeCancelamentosNotasFiscais: contar('cancelamentoNotasFicaisServico'),
  quantidadeItensNotasFiscais: contar('notasFicaisServico', 'itensNotaFicalServico'),
  quantidadeIntermediarios: contar('notasFicaisServico', 'intermediarios'),
  quantidadeDetalhesObrasEngenhariaArquitetura: contar('notasFicaisServico', 'detalhesObraEngenhariaArquitetura'),
  quantidadeNotaSubstitutiva: contar('cancelamentoNotasFicaisServico', 'notaFiscalServicoSubstitutiva'),
};

// The pattern of RetornoEnvioParcialLoteDTO.dataEnvio: yyyy-MM-dd'T'HH:mm:ss.SSSZ, in UTC.
const dataEnvio = () => new Date().toISOString().replace('Z', '+0000');

class Erro extends Error {
  constructor(status, mensagem, erros) { super(mensagem); this.status = status; this.erros = erros; }
}

function pacoteAberto(chave, base) {
  const pacote = pacotes.get(chave);
  if (!pacote || pacote.base !== base) throw new Erro(400, `Pacote ${chave} não encontrado`);
  if (!pacote.aberto) throw new Erro(400, `Pacote ${chave} já finalizado`);
  return pacote;
}

function lotesDoPacote(base, chave) {
  return [...(lotes.get(base) || new Map()).values()].filter((l) => l.chavePacote === chave);
}

function iniciarEnvio(base, query) {
  const anoMes = String(query.get('anoMes') || '');
  const mes = Number(anoMes.slice(4));
  if (!/^\d{6}$/.test(anoMes) || mes < 1 || mes > 12) {
    throw new Erro(400, `anoMes inválido: ${anoMes}`, [{ nomeCampo: 'anoMes', campoEnviado: anoMes, mensagem: 'Informe o mês no formato yyyyMM' }]);
  }
  const chavePacote = crypto.randomUUID();
  pacotes.set(chavePacote, { base, anoMes, aberto: true });
  return { chavePacote };
}

function enviarParcialLote(base, query, corpo) {
  const chavePacote = query.get('chavePacote');
  pacoteAberto(chavePacote, base);
  const numeroLote = ++ultimoLote;
  if (!lotes.has(base)) lotes.set(base, new Map());
  lotes.get(base).set(numeroLote, { numeroLote, chavePacote, corpo, dataEnvio: dataEnvio() });
  return { numeroLote, identificadorRemessaOnline: 900000 + numeroLote, situacao: 'RECEBIDO', dataEnvio: dataEnvio() };
}

function consultarPorNumeroLote(base, numero, quantidades) {
  const lote = (lotes.get(base) || new Map()).get(Number(numero));
  if (!lote) throw new Erro(404, `Lote ${numero} não encontrado`);
  const totalRegistros = Object.values(quantidades).reduce((n, f) => n + f(lote.corpo), 0);
  return {
    numeroLote: lote.numeroLote, identificadorRemessa: 900000 + lote.numeroLote,
    situacao: 'PROCESSADO_SUCESSO', totalRegistros, dataEnvio: lote.dataEnvio,
  };
}

function descartar(base, query) {
  const chavePacote = query.get('chavePacote');
  const lista = listaDoAssunto[query.get('assunto')];
  pacoteAberto(chavePacote, base);
  if (!lista) throw new Erro(400, `Assunto inválido: ${query.get('assunto')}`);
  lotesDoPacote(base, chavePacote).forEach((l) => { delete l.corpo[lista]; });
  return null;
}

function finalizarEnvio(base, corpo, quantidades, ausenteComoZero) {
  const chavePacote = corpo.chavePacote;
  const pacote = pacoteAberto(chavePacote, base);
  const recebidos = lotesDoPacote(base, chavePacote).map((l) => l.corpo);
  const erros = [];
  for (const [campo, contarLista] of Object.entries(quantidades)) {
    if (corpo[campo] == null && !ausenteComoZero) continue;
    const informado = Number(corpo[campo] ?? 0);
    const recebido = recebidos.reduce((n, c) => n + contarLista(c), 0);
    if (informado !== recebido) {
      erros.push({ nomeCampo: campo, campoEnviado: String(corpo[campo]), mensagem: `${campo}: informado ${informado}, recebido ${recebido}` });
    }
  }
  if (erros.length) throw new Erro(400, 'Quantidades informadas não conferem com as recebidas', erros);
  pacote.aberto = false;
  return { codigoRegistroInformacao: chavePacote, idRemessaOnline: 900000 + ultimoLote, restricoesCONs: [] };
}

function rotear(metodo, caminho, query, corpo, headers) {
  if (metodo === 'POST' && caminho === '/autenticacao/login') {
    if (headers.codigoacesso !== codigoAcesso || headers.senha !== senha) throw new Erro(401, 'Usuário ou senha inválidos');
    const chave = crypto.randomUUID();
    tokens.add(chave);
    return { chave, ug: Number(query.get('codigoUg')), nomeUsuario: codigoAcesso, situacao: 'ATIVO', ultimoAcesso: Date.now() };
  }
  if (!tokens.has(headers.auth_token)) throw new Erro(401, 'Token ausente ou inválido');
  const m = /^((?:\/v2)?\/tributario|\/v2\/notafiscal)\/([A-Za-z]+)(?:\/(\d+))?$/.exec(caminho);
  if (!m) throw new Erro(404, `Recurso não encontrado: ${caminho}`);
  const [, base, acao, numero] = m;
  const quantidades = base.endsWith('notafiscal') ? quantidadesNotaFiscal : quantidadesTributario;
  if (metodo === 'GET' && acao === 'iniciarEnvio') return iniciarEnvio(base, query);
  if (metodo === 'POST' && acao === 'enviarParcialLote') return enviarParcialLote(base, query, corpo);
  if (metodo === 'GET' && acao === 'consultarPorNumeroLote' && numero) return consultarPorNumeroLote(base, numero, quantidades);
  if (metodo === 'POST' && acao === 'finalizarEnvio') return finalizarEnvio(base, corpo, quantidades, quantidades === quantidadesTributario);
  if (metodo === 'POST' && acao === 'descarteParcialPorAssunto' && base.endsWith('tributario')) return descartar(base, query);
  throw new Erro(404, `Recurso não encontrado: ${metodo} ${caminho}`);
}

http.createServer((req, res) => {
  let texto = '';
  req.on('data', (parte) => { texto += parte; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    let status = 200;
    let resposta;
    try {
      resposta = rotear(req.method, url.pathname, url.searchParams, texto ? JSON.parse(texto) : {}, req.headers);
    } catch (e) {
      status = e.status || 400;
      resposta = { status: String(status), mensagem: e.message, erros: e.erros || [], caminho: url.pathname, timestamp: Date.now() };
    }
    console.log(`${req.method} ${req.url} -> ${status}`);
    res.writeHead(status, resposta == null ? {} : { 'Content-Type': 'application/json' });
    res.end(resposta == null ? '' : JSON.stringify(resposta));
  });
}).listen(port, '127.0.0.1', () => console.log(`e-Sfinge stand-in on localhost:${port}`));
